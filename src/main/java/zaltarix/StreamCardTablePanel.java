/*
 * Shows a read-only Swing table with one row per card, built from a Vector of XML card elements.
 * Each row holds the card's question (looked up in the card set by ID), its streak, its rights
 * over total attempts, and the date part of its last wrong answer. Clicking a column header sorts
 * the Vector in place by that column and rebuilds the model, table and scroll pane. Row selection
 * is mapped back to card IDs by index into the same Vector, and selection changes are passed on to
 * the owner frame.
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

public class StreamCardTablePanel
	    extends JPanel
implements CommonCardTablePanel
{
	/**
	 * Row c of the table always shows element c of this Vector, which is the caller's own object
	 * and is reordered in place when a column is sorted.
	 */
	private Vector cards;

	private JScrollPane scrollpane;
	private JTable cardtable;
	private CardTableModel cardtablemodel;
	private CardSet cset;
	private ZaltaRixFrame ownerframe;
	public StreamCardTablePanel(Vector newcards, CardSet newcset,
			ZaltaRixFrame newownerframe)
	{
		cset = newcset;
		cards = newcards;
		ownerframe = newownerframe;
		createTableModelAndTable();
	}

	/**
	 * Runs from the constructor and again after every sort, so it removes any earlier scroll pane
	 * before adding the new one.
	 */
	private void createTableModelAndTable()
	{
		int cardcount = cards.size();
		String[][] tabledata = new String[cardcount][4];
    	String[] columnNames = new String[4];
    	columnNames[0] = Strings.get(203);
		columnNames[1] = Strings.get(204);
		columnNames[2] = Strings.get(205);
		columnNames[3] = Strings.get(206);
        for (int c=0; c < cards.size(); c++)
        {
        	StreamCard curcard = new StreamCard((IXMLElement)cards.get(c));
        	MetaCard curmetacard = cset.getMetaCard(curcard.getID());
        	tabledata[c][0] = curmetacard.getQuestion();
        	tabledata[c][1] = Integer.toString(curcard.getStreak());
        	String totalrights = Integer.toString(curcard.getLifetimeRights());
        	totalrights += "/";
        	// The right side of += is added as ints before it is joined to the text, so 7 rights
        	// and 3 wrongs give "7/10".
        	totalrights += curcard.getLifetimeRights() + curcard.getLifetimeWrongs();
        	tabledata[c][2] = totalrights;
        	// Keeps only the text before the first space, so a date followed by a time shows just
        	// the date, while a value with no space is shown whole.
        	tabledata[c][3] = curcard.getLastWrongDate().split(" ")[0];
        }
		cardtablemodel = new CardTableModel(this, tabledata, columnNames);
		cardtable = new JTable(cardtablemodel);
		cardtable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		TableColumnModel tcm = cardtable.getColumnModel();
		tcm.getColumn(0).setPreferredWidth(80);
		tcm.getColumn(1).setPreferredWidth(30);
		tcm.getColumn(2).setPreferredWidth(60);
		tcm.getColumn(3).setPreferredWidth(60);
		if (scrollpane != null)
			remove(scrollpane);
		scrollpane = new JScrollPane(cardtable);
setLayout(new GridLayout());
		cardtable.setPreferredScrollableViewportSize(new Dimension(300 , 120));
		add(scrollpane);
		// Packing lets the frame resize to the new table's preferred viewport size.
		ownerframe.pack();
		final JTableHeader th = cardtable.getTableHeader();
		th.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				TableColumnModel cm = th.getColumnModel();
				// Returns -1 when the press falls outside every column, and such presses are
				// ignored.
				int col = cm.getColumnIndexAtX(e.getX());
				if (col != -1)
					onColumnHeaderClicked(col);
			}});
			ListSelectionModel rowSM = cardtable.getSelectionModel();
			rowSM.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e){
					// Skips intermediate events while a drag is still changing the selection, and
					// clearing the selection never notifies the frame.
					if (e.getValueIsAdjusting()) return;
					ListSelectionModel lsm =
						(ListSelectionModel)e.getSource();
					if (lsm.isSelectionEmpty() == false)
						ownerframe.onCardTableSelectionChanged();
				}});
	}

	/**
	 * A row index equals a Vector index only because the table has no row sorter, since sorting is
	 * done on the Vector itself.
	 */
	public int[] getSelectedCardIDs()
	{
		// Returns an array of the ID numbers of all cards currently selected
		// in the table.
		int[] srows = cardtable.getSelectedRows();
		int[] rval = new int[srows.length];
		for (int c=0; c < srows.length; c++)
		{
			StreamCard curcard = new StreamCard((IXMLElement)(cards.get(srows[c])));
			rval[c] = curcard.getID();
		}
		return rval;
	}
	private class questioncomparator
		implements Comparator
	{
		public int compare(Object o1, Object o2){
			Card c1 = new Card((IXMLElement)o1);
			Card c2 = new Card((IXMLElement)o2);
			MetaCard mc1 = cset.getMetaCard(c1.getID());
			MetaCard mc2 = cset.getMetaCard(c2.getID());
			String s1 = mc1.getQuestion();
			String s2 = mc2.getQuestion();
			return s1.compareToIgnoreCase(s2);
		}
	}
	private class streakcomparator
		implements Comparator
	{
		public int compare(Object o1, Object o2){
			StreamCard c1 = new StreamCard((IXMLElement)o1);
			StreamCard c2 = new StreamCard((IXMLElement)o2);
			// Sorts by ascending streak.
			return c1.getStreak() - c2.getStreak();
		}
	}
	private class totalrightscomparator
		implements Comparator
	{
		public int compare(Object o1, Object o2){
			Card c1 = new Card((IXMLElement)o1);
			Card c2 = new Card((IXMLElement)o2);
			// Sorts by ascending rights, and breaks ties with fewer wrongs first; for example, 5
			// rights and 1 wrong comes before 5 rights and 2 wrongs.
			if (c1.getLifetimeRights() != c2.getLifetimeRights())
				return c1.getLifetimeRights() - c2.getLifetimeRights();
			return c1.getLifetimeWrongs() - c2.getLifetimeWrongs();
		}
	}
	private class lastwrongcomparator
		implements Comparator
	{
		public int compare(Object o1, Object o2){
			Card c1 = new Card((IXMLElement)o1);
			Card c2 = new Card((IXMLElement)o2);
			String s1 = c1.getLastWrongDate();
			String s2 = c2.getLastWrongDate();
			// The arguments are swapped, so the order is reverse case-insensitive string order of
			// the full stored value, including any text after a space.
			return s2.compareToIgnoreCase(s1);
		}
	}
	/**
	 * Column 0, and any index not matched below, sorts by question. The table is rebuilt
	 * afterwards, so the old selection is lost before the owner frame is told that it changed.
	 */
	final void onColumnHeaderClicked(int col)
	{
		switch (col)
		{
		case 1:
			Collections.sort(cards, new streakcomparator());
			break;
		case 2:
			Collections.sort(cards, new totalrightscomparator());
			break;
		case 3:
			Collections.sort(cards, new lastwrongcomparator());
			break;
		default:
			Collections.sort(cards, new questioncomparator());
		}
		createTableModelAndTable();
		ownerframe.onCardTableSelectionChanged();
	}

	public void selectAll()
	{
		cardtable.selectAll();
	}
	public boolean selectCard(int cardid)
	{
		// Selects the card with the ID number given from the table.
		// If the card is not currently being displayed in the table, nothing
		// is selected and false is returned. If the
		// selection is changed, true is returned.
		for (int c=0; c < cards.size(); c++)
		{
			Card ccard = new Card((IXMLElement)cards.get(c));
			if (ccard.getID() == cardid)
			{
				// The row's top edge becomes the scroll bar value, which scrolls the row to the
				// top of the viewport when there is room to do so.
				cardtable.setRowSelectionInterval(c, c);
				Rectangle rect = cardtable.getCellRect(c, 0, false);
				scrollpane.getVerticalScrollBar().setValue(rect.y);
				repaint();
				return true;
			}
		}
		return false;
	}
	/**
	 * Serves cells from the string grid built in createTableModelAndTable, with rows in the same
	 * order as the cards Vector.
	 */
	private static class CardTableModel
			extends AbstractTableModel
	 {
		 private String[][] data;
		private String[] columns;
		final StreamCardTablePanel owner;
		 public int getColumnCount(){return columns.length;}
		 public int getRowCount(){return data.length;}

		 public CardTableModel(StreamCardTablePanel panel,
         			String[][] newdata, String[] newcolumns)
		{
			owner = panel;
			data = newdata;
			columns = newcolumns;
		}

		 public Object getValueAt(int row, int col){
			return data[row][col];
	 }

		 public String getColumnName(int column){
			 return columns[column];
		 }

		 public boolean isCellEditable(int row, int col){
			 return false;
		 }

	 }
}
