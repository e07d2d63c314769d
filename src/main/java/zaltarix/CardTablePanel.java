/*
 * Shows a list of cards, each an XML element wrapped in a Card, as a read-only table inside a
 * scroll pane. The four columns are question, streak, right totals and last-wrong date. Every
 * change of order sorts the shared card Vector in place and then rebuilds the model, table and
 * scroll pane from scratch, so table row i always matches cards position i. Header clicks choose
 * the sort, and settled row selections are reported to the owning frame. Other code can read the
 * selected card IDs or select a card by its ID.
 */
package zaltarix;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import net.n3.nanoxml.IXMLElement;

public class CardTablePanel extends JPanel implements CommonCardTablePanel  {

  /**
   * Card elements in display order. This is the same Vector the constructor receives, so sorting
   * here also reorders it for the caller.
   */
  private Vector cards;
  private JScrollPane scrollpane;
  private JTable cardtable;
  private CardTableModel cardtablemodel;

  private CardSet cset;
  private ZaltaRixFrame ownerframe;

  public CardTablePanel(Vector newcards, CardSet newcset, ZaltaRixFrame newownerframe) {
    cset = newcset;
    cards = newcards;     
    ownerframe = newownerframe;
    createTableModelAndTable();
  } 
  
  /**
   * Builds a String snapshot of every card, wraps it in a fresh model and table, and swaps the new
   * scroll pane in for any old one. It runs on construction and again after each sort, so the
   * table never reads the cards directly.
   */
  private void createTableModelAndTable() {

    int cardcount = cards.size();
    
    // setup table
    String[][] tabledata = new String[cardcount][4];     
    String[] columnNames = new String[4];
    columnNames[0] = "Card";
    columnNames[1] = "Streak";
    columnNames[2] = "Total Rights";
    columnNames[3] = "Last Wrong";
    
    // fill table with data
    for(int c=0; c<cards.size(); c++) {
      Card curcard = new Card((IXMLElement)cards.get(c));
      // The question text lives in the card set's meta card, found by this card's ID.
      MetaCard curmetacard = cset.getMetaCard(curcard.getID());
      tabledata[c][0] = curmetacard.getQuestion();
      tabledata[c][1] = Integer.toString(curcard.getStreak());
      // Shows rights against all answers: for example, 7 rights and 3 wrongs give "7 out of 10".
      String totalrights = Integer.toString(curcard.getLifetimeRights());
      totalrights += " out of ";
      totalrights += curcard.getLifetimeRights() + curcard.getLifetimeWrongs();
      tabledata[c][2] = totalrights;
      // Keeps only the text before the first space of the stored last-wrong value.
      tabledata[c][3] = curcard.getLastWrongDate().split(" ")[0];
    }
    cardtablemodel = new CardTableModel(this, tabledata, columnNames);
    
		cardtable = new JTable(cardtablemodel);
    cardtable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    
    // adjust default column sizes
    TableColumnModel tcm = cardtable.getColumnModel();
    tcm.getColumn(0).setPreferredWidth(80);
    tcm.getColumn(1).setPreferredWidth(30);
    tcm.getColumn(2).setPreferredWidth(60);
    tcm.getColumn(3).setPreferredWidth(60);
    
    // Removing the previous scroll pane on a rebuild keeps only one table in the panel.
    if(scrollpane != null)
      remove(scrollpane);
    scrollpane = new JScrollPane(cardtable);

		setLayout(new GridLayout());
		
    cardtable.setPreferredScrollableViewportSize(new Dimension(300,120));
       
    add(scrollpane);
    
    // Resizes the owner frame to fit the new table's preferred size.
    ownerframe.pack();
		
    // Column clicked listener:
    JTableHeader th = cardtable.getTableHeader();
		th.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				TableColumnModel cm = th.getColumnModel();
				// Returns -1 when the press falls beyond the last column; that case is ignored.
				int col = cm.getColumnIndexAtX(e.getX());
				if (col != -1) {
					onColumnHeaderClicked(col);					
				}
			}
		});
    
    // Row selection listener:
		ListSelectionModel rowSM = cardtable.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignore extra messages.
				if (e.getValueIsAdjusting())
					return;
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				// Only a non-empty, settled selection is reported, so clearing the selection does
				// not notify the frame.
				if (!lsm.isSelectionEmpty()) {
          ownerframe.onCardTableSelectionChanged();
				}
			}
		});    
  } 

  /**
   * Maps each selected row straight to the card at the same Vector position. This holds because
   * rows are built in cards order and no row sorter is set. Returns an empty array when nothing is
   * selected.
   */
  public int[] getSelectedCardIDs() {
    
    int[] srows = cardtable.getSelectedRows();
    int[] rval = new int[srows.length];
    for(int c=0 ; c<srows.length ; c++) {
      Card curcard = new Card((IXMLElement)cards.get(srows[c]));      
      rval[c] = curcard.getID();
    }  
    return rval;  
  }
  
  private class questioncomparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Card c1 = new Card((IXMLElement)o1);
      Card c2 = new Card((IXMLElement)o2);
      MetaCard mc1 = cset.getMetaCard(c1.getID());
      MetaCard mc2 = cset.getMetaCard(c2.getID());
      String s1 = mc1.getQuestion();
      String s2 = mc2.getQuestion();
      return s1.compareToIgnoreCase(s2);
    }
  }
  
  private class streakcomparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Card c1 = new Card((IXMLElement)o1);
      Card c2 = new Card((IXMLElement)o2);
      // Orders by streak, lowest first.
      return c1.getStreak() - c2.getStreak();
    }
  }
  
  private class totalrightscomparator implements Comparator {
    public int compare(Object o1, Object o2) {      
      Card c1 = new Card((IXMLElement)o1);
      Card c2 = new Card((IXMLElement)o2);
      // Fewer lifetime rights sort first; equal rights fall back to fewer lifetime wrongs.
      if(c1.getLifetimeRights() != c2.getLifetimeRights())
        return c1.getLifetimeRights() - c2.getLifetimeRights();
      return c1.getLifetimeWrongs() - c2.getLifetimeWrongs();
    }
  }

  private class lastwrongcomparator implements Comparator {
    public int compare(Object o1, Object o2) {      
      Card c1 = new Card((IXMLElement)o1);
      Card c2 = new Card((IXMLElement)o2);
      // Compares the stored last-wrong strings as text, ignoring case.
      String s1 = c1.getLastWrongDate();
      String s2 = c2.getLastWrongDate();
      return s2.compareToIgnoreCase(s1); // note reversal, newer dates first
    }
  }
  
  /**
   * Column 1 sorts by streak, 2 by total rights, 3 by last wrong, and column 0 or any other index
   * by question. The rebuild drops the old selection, so the frame is told to refresh afterwards.
   */
  final void onColumnHeaderClicked(int col) {

    switch (col) {
      case 1: // streaks
        Collections.sort(cards, new streakcomparator());
        break;
      case 2: // total rights
        Collections.sort(cards, new totalrightscomparator());
        break;
      case 3: // last wrong
        Collections.sort(cards, new lastwrongcomparator());
        break;
      default: // default: sort by question
        Collections.sort(cards, new questioncomparator());
        break;
    }
    createTableModelAndTable();
    ownerframe.onCardTableSelectionChanged();
  }

  public boolean selectCard(int cardid) {
    
    // look for the card in the current list
    for(int c=0; c<cards.size(); c++) {
      Card ccard = new Card((IXMLElement)cards.get(c));
      if(ccard.getID() == cardid) {
        // Selects only this row, replacing any earlier selection.
        cardtable.setRowSelectionInterval(c,c);

        // ensure visible index
        Rectangle rect = cardtable.getCellRect(c, 0, false);
        // Scrolls so the row's top edge sits at the top of the view.
        scrollpane.getVerticalScrollBar().setValue(rect.y);
        
        // need to repaint to display scrolled select row
        repaint();
        
        // done
        return true;
      }
    }
    
    // card not in the list
    return false;
  }

  /**
   * Read-only model over the string snapshot; cell edits are refused and the data does not change
   * after construction.
   */
  private static class CardTableModel extends AbstractTableModel {
    private String[][] data;
    private String[] columns;
    final CardTablePanel panel;

    public int getColumnCount() { return columns.length; }
    public int getRowCount() { return data.length;}
    
    public CardTableModel(CardTablePanel panel, String[][] newdata, String[] newcolumns) { 
      this.panel = panel;
      data = newdata; 
      columns = newcolumns;
    }

    public Object getValueAt(int row, int col) {
      return data[row][col];
    }
  
    public String getColumnName(int column) {
      return columns[column];
    }
    
    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }  
}
