/*
 * Modal dialog that writes every card in the current stream to a chosen file, one comma-separated
 * line per card. The minimal choice writes only question and answer. The all choice appends nine
 * review fields in the order the import dialog reads them back. Commas inside the question,
 * answer, review span and average forget period are escaped as a backslash before the comma.
 * Progress and errors go to the owning frame's message line and wait dialog.
 */
package zaltarix;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ExportCardsDialog extends JDialog  {
  
  ZaltaRixFrame owner;
  JRadioButton exportminbutton;
  JRadioButton exportallbutton;
  
  /**
   * Builds the text panel, the min/all radio pair and the export and cancel buttons. Because the
   * dialog is modal, the final setVisible call blocks until the dialog is disposed.
   */
  public ExportCardsDialog(ZaltaRixFrame newowner) {
    
    super(newowner);
    owner = newowner;
    
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setBorder(BorderFactory.createTitledBorder(""));

    String s = Strings.get(188);
    String s2 = Strings.get(189);
    JPanel p2;
    
    p2 = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    p2.add(new JLabel(s));
    p.add(p2);
    
    p2 = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    p2.add(new JLabel(s2));
    p.add(p2);    
    
    add(p);
    
    p = new JPanel();
    p.setBorder(BorderFactory.createTitledBorder(""));
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    
    p2 = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
    
    // button group for min/all selection
    ButtonGroup bg = new ButtonGroup();    
    
    exportminbutton = new JRadioButton(Strings.get(190));
    bg.add(exportminbutton);    
    p2.add(exportminbutton);    
    p.add(p2);
    
    p2 = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
    exportallbutton = new JRadioButton(Strings.get(191));
    bg.add(exportallbutton);    
    p2.add(exportallbutton);    
    p.add(p2);    

    // Minimal export is the default choice.
    exportminbutton.setSelected(true);
    
    add(p);
    
    p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
    p.setBorder(BorderFactory.createTitledBorder(""));
    
    JButton b = new JButton(Strings.get(192));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
      // Export runs first, and the dialog then closes whether the export succeeded, failed or was
      // cancelled.
      onExport();
      dispose();
    }});
    p.add(b);
    
    p.add(new JLabel(" "));
    
    b = new JButton(Strings.get(73));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
      dispose();
    }});
    p.add(b);

    add(p);
    
    setTitle(Strings.get(193));
    pack();
    setLocationRelativeTo(owner);
    setModal(true);
    setVisible(true);    
  }

  /**
   * Asks for a target file and does nothing if the chooser is cancelled. The file is written with
   * the "UNICODE" charset name, which the import dialog also reads with, and each line ends in
   * CRLF.
   */
  public void onExport() {
    
    //Create a file chooser
    final JFileChooser jfc = new JFileChooser();

    int result = jfc.showSaveDialog(this);
    if(result == JFileChooser.APPROVE_OPTION) {
      
      // grab filepath
      File exportfile = jfc.getSelectedFile();

      // create stream
      OutputStreamWriter osw;   
      try {
        FileOutputStream fos = new FileOutputStream(exportfile);
        osw = new OutputStreamWriter(fos, "UNICODE");
      }
      catch(Exception e) { 
        owner.setMessage(Strings.get(199) + exportfile.getName() + Strings.get(200));
        return; 
      }
      
      // no need to call toXML, we can just go direct
      Stream s = (Stream)owner.getData().getCardContainer();
      CardSet cs = owner.getData().getCardSet();
      
      Iterator i = s.iterator();
      
      int totalc = s.getCardCount();
      
      // More than 100 cards shows the wait dialog and hides this one for the rest of the export.
      if(totalc>100) {
        owner.setWaitDialogVisible(true, Strings.get(194));
        setVisible(false);
      }
      
      int exported = 0;
      while(i.hasNext()) {
        
        StreamCard sc = (StreamCard)i.next();
        String line = "";
        MetaCard mc = cs.getMetaCard(sc.getID());
        // For example, question "a,b" and answer "c" give the line a\,b,c.
        line += escapeCommas(mc.getQuestion()) + ",";
        line += escapeCommas(mc.getAnswer());
        if(exportallbutton.isSelected()) {
          line += ",";
          // The date, history and count fields are written as they are, without escaping.
          line += sc.getCreationDate() + ",";
          line += sc.getLastReviewDate() + ",";
          line += escapeCommas(sc.getLastReviewSpan()) + ",";
          line += sc.getBestNextReviewDate() + ",";
          line += sc.getLastHundredHistory() + ",";
          line += sc.getLastWrongDate() + ",";
          line += sc.getLifetimeRights() + ",";
          line += sc.getLifetimeWrongs() + ",";          
          line += escapeCommas(sc.getAverageForgetPeriod());
        }
        line += "\r\n";
        try {
          osw.write(line);
        }
        catch(Exception e) {
          // A failed write stops the export and leaves the earlier lines in the file; the writer
          // is closed and any close error is ignored.
          owner.setMessage(Strings.get(199) + exportfile.getName() + Strings.get(200));
          owner.setWaitDialogVisible(false);
          try {
            osw.close();
          }
          catch(Exception e2) {
          }
          return;
        }
        exported++;
        // Reports the running count after each card is written.
        owner.setMessage(Strings.get(196) + exported + Strings.get(197) + exportfile.getName() + Strings.get(198));
        
      }
      owner.setWaitDialogVisible(false);
      try {
        osw.close();
      }
      catch(Exception e) {
        owner.setMessage(Strings.get(199) + exportfile.getName() + Strings.get(200));
      }
    }    
  }
  
  /**
   * Replaces every comma with a backslash followed by a comma; ImportCardsDialog reverses this
   * before splitting.
   */
  String escapeCommas(String s) {
    return s.replace(",", "\\,");
  }

}
