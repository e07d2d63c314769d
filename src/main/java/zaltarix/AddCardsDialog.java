/*
 * A modal dialog where the user types new cards one at a time. Each card is added both to the card
 * set and to the current card container. The constructor builds the message area and the buttons,
 * calls freshCard to put in an edit panel, then shows itself. Each add stores the card, saves
 * twice, refreshes the owner's views and reports the card's name in the message label.
 */
package zaltarix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AddCardsDialog extends JDialog {
  ZaltaRixFrame owner;
  private CardContainer ccontainer;
  private CardSet cset;
  private CardContainerDisplayPanel ccdisplaypanel;
    private MetaCard nextmetacard;
  MetaCardDisplayPanel mcdpanel;

  JPanel controlpanel;
  JButton addandcontinuebutton, addandclosebutton, cancelbutton;
  JLabel messagelabel;
  
  public AddCardsDialog(ZaltaRixFrame newowner, CardContainer newcc, CardSet newcset, CardContainerDisplayPanel newccdisplaypanel) {
    super(newowner);
    owner = newowner;
    ccontainer = newcc;
    cset = newcset;
    ccdisplaypanel = newccdisplaypanel;

    this.getContentPane().setLayout(new BorderLayout());

    JPanel p = new JPanel(new GridLayout(0, 1));
    {
      JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
      messagelabel = new JLabel(Strings.get(160));
      p2.add(messagelabel);
      p.add(p2);

      p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
      // The field is reassigned here, so the later setText in addnextcard changes this second
      // label, not the first.
      messagelabel = new JLabel(Strings.get(161) + owner.getCardContainerTypeLowerCase() + Strings.get(162));
      p2.add(messagelabel);
      p.add(p2);
    }
    p.setBorder(BorderFactory.createTitledBorder(""));
    this.getContentPane().add(p, BorderLayout.NORTH);

    controlpanel = new JPanel(new GridLayout(0,1));
    p = new JPanel(new FlowLayout());
    {
      addandcontinuebutton = new JButton(Strings.get(163));
      addandcontinuebutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onAddContinue(); }});
      p.add(addandcontinuebutton);
      addandclosebutton = new JButton(Strings.get(164));
      addandclosebutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { onAddClose(); }});
      p.add(addandclosebutton);
      cancelbutton = new JButton(Strings.get(73));
      cancelbutton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { dispose(); }});
      p.add(cancelbutton);
    }
    controlpanel.add(p);
    controlpanel.add(p);
    controlpanel.setBorder(BorderFactory.createTitledBorder(""));
    this.getContentPane().add(controlpanel, BorderLayout.SOUTH);

    freshCard();
   
    this.setTitle(Strings.get(59));
    this.pack();
    this.setLocationRelativeTo(owner);
    // Once the dialog is modal and visible, this constructor blocks until dispose runs, so every
    // component has to be set up before this point.
    this.setModal(true);
    this.setVisible(true);
  }

  /**
   * Puts in an edit panel for a blank card whose ID is the set's next available ID. The old panel
   * is removed first so the CENTER slot holds only one.
   */
  private void freshCard() {
    nextmetacard = new BasicCard(cset.getNextAvailableID(), "", "");
    if(mcdpanel != null)
      this.getContentPane().remove(mcdpanel);
    mcdpanel = nextmetacard.getEditPanel(addandcontinuebutton, owner.getData().getStream());

    this.getContentPane().add(mcdpanel, BorderLayout.CENTER);
    this.pack();
  }
  
  private void addnextcard() {
    String s = mcdpanel.getEditedContent();
    nextmetacard.setContents(s);
    // The edited content must hold a tab; the text before the first tab, after an opening quote,
    // becomes the name shown in the message.
    String shortname = "\'" + s.substring(0,s.indexOf('\t'));
    // Example: a 25-character front makes a 26-character name, which is cut to its first 17
    // characters plus ...' for 21; a 5-character front is simply closed with a quote.
    if(shortname.length() > 20) {
      shortname = shortname.substring(0,17);
      shortname = shortname + "...\'";
    } else {
      shortname = shortname + "\'";
    }
    String msg = Strings.get(165) + shortname + Strings.get(166) + owner.getCardContainerType() + Strings.get(167);
    // The card goes into the set and the set is saved before CreateCard is called with its ID;
    // then the container is saved and the owner's views are refreshed.
    cset.addMetaCard(nextmetacard);
    owner.onSaveCardSet();
    ccontainer.add(cset.CreateCard(nextmetacard.getID()));
    owner.onSave();
    owner.updateSummary();
    owner.onSelectionChanged();
    ccdisplaypanel.redraw();
    messagelabel.setText(msg);
  }
  

  private void onAddContinue() {
    addnextcard();
    freshCard();
    mcdpanel.requestFocus();
  }

  private void onAddClose() {
    addnextcard();
    dispose();
  }
  
}
