/*
 * Modal dialog that reads a comma-separated file and adds one new card per usable line to the
 * current card set and stream. The file is read whole into memory and then split into lines. Each
 * line needs at least a question and an answer, and with the all choice it can carry up to nine
 * more review fields in the order the export dialog writes them. New cards get consecutive IDs
 * starting from the card set's next available ID. Once the lines are done, the card set and data
 * are saved and the summary is refreshed.
 */
package zaltarix;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ImportCardsDialog extends JDialog  {
  
  /**
   * Panel that lab adds text rows to; the constructor reassigns it as it builds each section.
   */
  JPanel p;
  ZaltaRixFrame owner;
  JRadioButton importminbutton;
  JRadioButton importallbutton;
  
  public ImportCardsDialog(ZaltaRixFrame newowner) {
    
    super(newowner);    
    owner = newowner;
    
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setBorder(BorderFactory.createTitledBorder(""));

    // Each call adds one left-aligned line of help text, and the empty strings act as spacers.
    lab(Strings.get(170));
    lab("");
    lab(Strings.get(171));
    lab(Strings.get(172));
    lab(Strings.get(173));
    lab("");
    lab(Strings.get(174));
    lab("");
    lab(Strings.get(175));
    lab(Strings.get(176));
    lab(Strings.get(177));
    lab("");
    lab(Strings.get(178));
    lab(Strings.get(179));
        
    add(p);
    
    p = new JPanel();
    p.setBorder(BorderFactory.createTitledBorder(""));
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    
    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
    
    // button group for min/all selection
    ButtonGroup bg = new ButtonGroup();    
    
    importminbutton = new JRadioButton(Strings.get(180));
    bg.add(importminbutton);    
    p2.add(importminbutton);    
    p.add(p2);
    
    p2 = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
    importallbutton = new JRadioButton(Strings.get(181));
    bg.add(importallbutton);    
    p2.add(importallbutton);    
    p.add(p2);    

    // Minimal import, question and answer only, is the default.
    importminbutton.setSelected(true);
    
    add(p);
    
    p = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
    p.setBorder(BorderFactory.createTitledBorder(""));
    
    JButton b = new JButton(Strings.get(182));
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
      onImport();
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
    
    setTitle(Strings.get(182));
    pack();
    setLocationRelativeTo(owner);
    setModal(true);
    setVisible(true);    
  }

  private void lab(String s) {
    JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
    p2.add(new JLabel(s));
    p.add(p2);
  }
  
  /**
   * Does nothing if the chooser is cancelled. Files over 100000 bytes show the wait dialog and
   * hide this one during the import.
   */
  public void onImport() {
    
    //Create a file chooser
    final JFileChooser jfc = new JFileChooser();

    int result = jfc.showOpenDialog(this);
    if(result == JFileChooser.APPROVE_OPTION) {
      
      // grab filepath
      File importfile = jfc.getSelectedFile();
      long filesize = importfile.length();
      // put up wait dialog for big files
      if(filesize>100000) {
        owner.setWaitDialogVisible(true, Strings.get(195));
        setVisible(false);
      }
      // create stream
      InputStreamReader isr;   
      try {
        FileInputStream fis = new FileInputStream(importfile);
        // Decodes with the same "UNICODE" charset name that the export dialog writes with.
        isr = new InputStreamReader(fis, "UNICODE");
      }
      catch(Exception e) { 
        owner.setWaitDialogVisible(false);
        owner.setMessage(Strings.get(186) + importfile.getName() + Strings.get(187));
        return; 
      }
      
      // read the whole file into memory first
      StringBuffer sb = new StringBuffer();
      try {
        while(true) {
          int c = isr.read();
          if(c==-1)
            break;
          sb.append((char)c);          
        }
      }
      catch(Exception e) { 
        // A read failure ends the import without adding any cards or showing a message.
        owner.setWaitDialogVisible(false);
        return; 
      }
      finally {
        try {
          isr.close();
        }
        catch(Exception e) {
        }
      }
      
      StringReader sr = new StringReader(sb.toString());
      BufferedReader br = new BufferedReader(sr);
      // Requires the data's card container to be a Stream.
      Stream s = (Stream)owner.getData().getCardContainer();
      CardSet cs = owner.getData().getCardSet();
      
      s.iterator();
      
      BasicCard bc = null;
      StreamCard sc = null;
      int imported = 0;
      // IDs start here and rise by one only for each line actually added, so skipped lines leave
      // no gaps.
      int cur_id = cs.getNextAvailableID();
    
      String line = null;
      try {
        line = br.readLine();
      }
      catch(Exception e) {
      }
            
      while(line != null) {

        boolean success = false;

        // substitute for escaped commas so we don't split them
        line = line.replace("\\,","|\\||");
        
        String tokens[] = line.split(",");
        // Lines with fewer than two fields, such as blank lines, are skipped.
        if(tokens.length>=2) {
          bc = new BasicCard(cur_id, restoreCommas(tokens[0]), restoreCommas(tokens[1]));
          sc = new StreamCard();
          sc.setID(cur_id);
          success = true;
          
          // Only the fields present are set. A line with five fields, for example, fills the
          // creation date, last review date and review span, and leaves the rest as a new
          // StreamCard holds them.
          if(importallbutton.isSelected()) {
            try {
              if(tokens.length >= 3) sc.setCreationDate(restoreCommas(tokens[2]));
              if(tokens.length >= 4) sc.setLastReviewDate(restoreCommas(tokens[3]));
              if(tokens.length >= 5) sc.setLastReviewSpan(restoreCommas(tokens[4]));
              if(tokens.length >= 6) sc.setBestNextReviewDate(restoreCommas(tokens[5]));
              if(tokens.length >= 7) sc.setLastHundredHistory(restoreCommas(tokens[6]));
              if(tokens.length >= 8) sc.setLastWrongDate(restoreCommas(tokens[7]));
              if(tokens.length >= 9) {
                int x = Integer.parseInt(restoreCommas(tokens[8]));
                sc.setLifetimeRights(x);
              }
              if(tokens.length >= 10) {
                int x = Integer.parseInt(restoreCommas(tokens[9]));
                sc.setLifetimeWrongs(x);
              }
              if(tokens.length >= 11) {
                sc.setAverageForgetPeriod(restoreCommas(tokens[10]));
              }
            }
            catch(Exception e) {
              // A bad number or any other failed setter drops the whole line, not just that field.
              success = false;
            }
          }          
        }
        if(success) {
          // if truly good data, add it
          cs.addMetaCard(bc);
          s.add(sc);
          imported++;
          cur_id++;
          owner.setMessage(Strings.get(183) + imported + Strings.get(184) + importfile.getName() + Strings.get(185));
        }
        try {
          line = br.readLine();
        }
        catch(Exception e) {
        }
      }
      // Saves the card set and the data, then refreshes the summary, even when no line was usable.
      owner.onSaveCardSet();
      owner.onSave();
      owner.updateSummary();
      owner.setWaitDialogVisible(false);
      try {
        br.close();
      }
      catch(Exception e) {
        owner.setMessage(Strings.get(186) + importfile.getName() + Strings.get(187));
      }
    }    
  }
  
  /**
   * Turns the placeholder back into a comma.
   */
  String restoreCommas(String s) {
    return s.replace("|\\||", ",");
  }
}
