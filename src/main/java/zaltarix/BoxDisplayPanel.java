/*
 * Draws a Box as stacked compartments into an offscreen image, which paintComponent copies to the
 * screen, and maps mouse clicks back to compartment numbers. redraw and getCompartmentAt repeat
 * the same layout arithmetic, so a change to one must be made in the other. selectedCompartment
 * (-1 for none) is shared by drawing, clicking and the selection getters. setBox or
 * setCardContainer must run before redraw, onClick or the getters, because they all dereference
 * the box.
 */
package zaltarix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.n3.nanoxml.IXMLElement;

public class BoxDisplayPanel extends JPanel implements CardContainerDisplayPanel
{
	private Box box;
	/**
	 * Rebuilt on each redraw. It stays null until the first redraw, so until then only the
	 * background and border are painted.
	 */
	private BufferedImage boximage;
	/**
	 * Numbering for n partitions: 0 is below the box at the left and 1 is under the box. c*2+2 is
	 * the waiting stack beside partition c. partitionNumberToCompartmentNumber(c) is the partition
	 * inside the box. 2n+2 is above the box and 2n+3 is above at the left.
	 */
	private int selectedCompartment; //aka "compartment number."
	private ZaltaRixFrame ownerframe = null;

	public BoxDisplayPanel()
	{
		super();
		setPreferredSize(new Dimension(320, 480));
		setBorder(BorderFactory.createTitledBorder(""));
		selectedCompartment = -1;

		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				onClick(e.getPoint().x, e.getPoint().y);
			}
		});
	}

	public void notifyMeOnSelection(ZaltaRixFrame newowner)
	{
		ownerframe = newowner;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if(boximage != null)
			g.drawImage(boximage, 0, 0, null);
	}

	public void redraw()
	{
		int width = getWidth();
		int height = getHeight();
		// The image takes the current panel size, so the panel must be laid out first
		// (BufferedImage rejects a zero width or height), and a resize needs another redraw.
		boximage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = boximage.createGraphics();

		//paint background
		g.setColor(getBackground());
		g.fillRect(0, 0, width, height);

		Color boxforeground = new Color(128, 64, 0);
		Color boxbackground = new Color(80, 40, 0);
		Color cardcolor = Color.WHITE;
		Color highlightcolor = Color.RED;
		Color textcolor = Color.BLACK;

		//draw box
		int boxxpos = (int)(width * .42);
		// In a 320x480 panel the box spans x 134..262 and y 96..384, so it is 128 wide and 288
		// high.
		int boxypos = (int)(height * .20);
		int boxheight = (int)(height * .6);
		int boxwidth = (int)(width * .4);
		g.setColor(boxbackground);
		g.fillRect(boxxpos, boxypos, boxwidth, boxheight);
		g.setColor(boxforeground);
		g.drawRect(boxxpos, boxypos, boxwidth, boxheight);
		g.drawRect(boxxpos-1, boxypos-1, boxwidth+1, boxheight+1);

		//draw cards
		int boxcards         = box.getCapacity();
		// cardwidth is pixels of box height per card of capacity. A 288-pixel box with capacity
		// 144 gives 2.0, so a partition of capacity 16 gets a 32-pixel band. While the box reports
		// a current partition other than -2, the highlight follows the box's current compartment.
		int partitioncount   = box.getPartitionCount();
		//compute card width
		double cardwidth = (double)boxheight / (double)boxcards;
		//determine the compartment we should highlight

		if(box.getCurrentPartitionNumber() != -2)
			selectedCompartment = box.getCurrentCompartmentNumber();

		//draw cards we can see (in the box)
		g.setColor(cardcolor);
		// cardend is a cursor at the bottom of the current band. Bands stack upward from partition
		// 0 at the bottom of the box.
		int cardend = boxypos + boxheight - 1;
		int cardstart = 0;
		for(int c=0; c<partitioncount; c++)
		{
			if(selectedCompartment == box.partitionNumberToCompartmentNumber(c))
				g.setColor(highlightcolor);
			else
				g.setColor(cardcolor);

			int cardstodraw = box.getPartitionCardCount(c);
			if(cardstodraw>0)
			{
				if(cardstodraw > box.getPartitionCapacity(c))
					cardstodraw = box.getPartitionCapacity(c);
				// At 2.0 pixels per card, 5 cards make a 10-pixel pile. Piles are clipped to
				// capacity so they stay inside their band, and a pile under one pixel still gets a
				// one-pixel sliver.
				cardstart = cardend - (int)(cardstodraw * cardwidth);

				if(cardstart == cardend) //draw at least 1 card
					cardstart = cardend-1;

				g.fillRect(boxxpos + 1, cardstart, boxwidth - 2, cardend - cardstart);
			}

			//now draw the waiting cards beside the box
			g.setColor(cardcolor);
			// The waiting stack of partition c is drawn at the left edge, level with that
			// partition's band.
			if(selectedCompartment == (c * 2 + 2))
				g.setColor(highlightcolor);

			cardstodraw = box.getCompartmentCardCount(c * 2 + 2);
			if(cardstodraw > 0)
			{
				if(cardstodraw > box.getPartitionCapacity(c))
					cardstodraw = box.getPartitionCapacity(c);
				cardstart = cardend - (int)(cardstodraw * cardwidth);
				if(cardstart == cardend) //draw at least 1 card
					cardstart = cardend-1;
				if(cardstodraw == box.getPartitionCapacity(c)) //lift up a "full" card pile.
					cardstart += 2;
				g.fillRect((int)(width*.01), cardstart, boxwidth-2, cardend-cardstart);
			}

			//adjust our cursor position for the next compartment.
			cardend -= (int)(box.getPartitionCapacity(c) * cardwidth);
		}

		//cards we're not able to see. (above and below the box)
		g.setColor(textcolor);
		g.setFont(new Font("MS UI Gothic", Font.PLAIN, 12));
		int textxpos = boxxpos + boxwidth + 5;
		int waitingtextxpos = (int)(width*.2);
		// Labels start 10 pixels below the box and climb. Each step moves up half the band height
		// (at least 8) before drawing and moves up again after, so a 32-pixel band is labelled 16
		// pixels above the previous step.
		int textypos = boxypos + boxheight + 10;
		for(int c=0; c<partitioncount; c++)
		{
			int yinterval = (int)(box.getPartitionCapacity(c) * cardwidth);
			yinterval /= 2;
			if(yinterval < 8) //to prevent comp #'s from overlapping.
				textypos -= 8;
			else textypos -= yinterval;
			String s = String.valueOf(box.getPartitionCardCount(c));
			s += " / ";
			s += box.getPartitionCapacity(c);
			g.drawString(s, textxpos, textypos);
			if(box.getCompartmentCardCount(c*2+2) > 0)
			{
				s = String.valueOf(box.getCompartmentCardCount(c*2+2));
				g.drawString(s, waitingtextxpos, textypos);
			}
			textypos -= yinterval;
		}
		// Compartments 0 and 1 grow downward from 10 pixels below the box, and their counts are
		// printed 30 pixels below it.
		if(box.getCompartmentCardCount(0) > 0)
		{
			g.setColor(cardcolor);
			if(selectedCompartment == 0)
				g.setColor(highlightcolor);

			int stackheight = (int)(box.getCompartmentCardCount(0) * cardwidth);
			if(stackheight < 1)
				stackheight = 1;
			g.fillRect((int)(width*.01), boxypos+boxheight+10, boxwidth-2, stackheight);
			String s = String.valueOf(box.getCompartmentCardCount(0));
			g.setColor(textcolor);
			g.drawString(s, (int)(width*.2), boxypos+boxheight+30);
		}
		if(box.getCompartmentCardCount(1) > 0)
		{
			if(selectedCompartment == 1)
				g.setColor(highlightcolor);
			else g.setColor(cardcolor);

			int stackheight = (int)(box.getCompartmentCardCount(1) * cardwidth);
			if(stackheight < 1)
				stackheight = 1;
			g.fillRect(boxxpos+1, boxypos+boxheight+10, boxwidth-2, stackheight	);
			String s = String.valueOf(box.getCompartmentCardCount(1));
			g.setColor(textcolor);
			g.drawString(s, boxxpos+boxwidth/2, boxypos+boxheight+30);
		}

		//stacks above the main box
		int postboxcompartment = partitioncount*2+2;
		// Compartments 2n+2 and 2n+3 grow upward from 10 pixels above the box, and their counts
		// sit 45 pixels above it.
		if(box.getCompartmentCardCount(postboxcompartment) > 0)
		{
			g.setColor(cardcolor);
			if(selectedCompartment == postboxcompartment)
			   g.setColor(highlightcolor);
			int stackbottom = boxypos-10;
			int stackheight = (int)(box.getCompartmentCardCount(postboxcompartment) * cardwidth);
			if(stackheight < 1)
				stackheight = 1;
			int stacktop = stackbottom-stackheight;
			g.fillRect(boxxpos+1, stacktop, boxwidth-2, stackheight);
			String s = String.valueOf(box.getCompartmentCardCount(postboxcompartment));
			g.setColor(textcolor);
			g.drawString(s, boxxpos+boxwidth/2, boxypos-45);
		}
		if(box.getCompartmentCardCount(postboxcompartment+1) > 0)
		{
			if(selectedCompartment == postboxcompartment+1)
				g.setColor(highlightcolor);
			else g.setColor(cardcolor);

			int stackbottom = boxypos-10;
			int stackheight = (int)(box.getCompartmentCardCount(postboxcompartment+1) * cardwidth);
			if(stackheight < 1)
				stackheight = 1;
			int stacktop = stackbottom-stackheight;
			g.fillRect((int)(width*.01), stacktop, boxwidth-2, stackheight);
			String s = String.valueOf(box.getCompartmentCardCount(postboxcompartment+1));
			g.setColor(textcolor);
			g.drawString(s, (int)(width*.2), boxypos-45);
		}

		//draw dividers (on top of cards, or they'd have to redraw themselves)
		int dividerpos = boxypos+boxheight;
		g.setColor(boxforeground);
		// n partitions get n-1 dividers. Each is a 2-pixel bar centred on a band boundary, found
		// by the same capacity*cardwidth steps used for the cards.
		for(int c=0; c<partitioncount-1; c++) //only draw dimensions-1 dividers.
		{
			dividerpos -= (int)(box.getPartitionCapacity(c) * cardwidth);
			g.fillRect(boxxpos, dividerpos-1, boxwidth, 2);
		}
		g.dispose();
		repaint();
	}

	//Selection by clicking only works while no partition is current (-2).
	public void onClick(int x, int y)
	{
		// An empty compartment counts as no choice, so clicking it clears the selection. Clicking
		// the selected compartment again also clears it.
		int cchoice = getCompartmentAt(x, y);
		if(box.getCompartmentCardCount(cchoice) < 1)
			cchoice = -1;

		if(box.getCurrentPartitionNumber() == -2)
		{
			if(selectedCompartment == cchoice)
				selectedCompartment = -1;
			else selectedCompartment = cchoice;

			redraw();
			if(ownerframe != null)
				ownerframe.onSelectionChanged();
		}
	}

	/**
	 * Wraps the first element of the selected compartment in a Card to read its id. Building the
	 * Card writes defaults into any missing attributes. Returns -1 when nothing is selected or the
	 * compartment is empty.
	 */
	public int getSelectedCardID()
	{
		if(selectedCompartment == -1)
			return -1;

		Vector v = box.getCardsInCompartment(selectedCompartment);
		if(v.size() > 0)
		{
			Card c = new Card((IXMLElement)v.firstElement());
			return c.getID();
		}
		else return -1;
	}

	public Vector getCardRange()
	{
		return box.getCardsInCompartment(selectedCompartment);
	}

	//mirrors the layout computed in redraw()
	private int getCompartmentAt(int x, int y)
	{
		int rval = -1;

		int width = getWidth();
		int height = getHeight();
		int boxxpos = (int)(width * .42);
		int boxypos = (int)(height * .20);
		int boxheight = (int)(height * .6);
		int boxwidth = (int)(width * .4);
		int boxcards         = box.getCapacity();
		int partitioncount   = box.getPartitionCount();

		double cardwidth = (double)boxheight / (double)boxcards;
		// For a 320-wide panel: x below 130 is the left stacks, 130..135 is a gap, 136..259 is the
		// box column, and 260 or more is nothing. This first test only catches negative x.
		if(x < boxxpos-boxwidth-6) //left of the waiting stacks
		{
			rval = -1;
		}
		else if(x < boxxpos-4) //waiting stacks, left side
		{
			// Left column: above the box gives 2n+3, beside a band gives c*2+2, and below gives 0.
			// The box column below mirrors this with 2n+2, partitionNumberToCompartmentNumber(c)
			// and 1.
			if(y < boxypos-8)
			{
				rval = box.getPartitionCount()*2+3;
			}
			else if(y < boxypos+boxheight)
			{
				//Iterate up from the bottom.
				int dividertop = boxypos+boxheight;
				rval = -1;
				// Bands are walked from the bottom up, and the first band whose top lies above y
				// contains the click. A y above every band gives -1.
				for(int c=0; c<partitioncount; c++)
				{
					dividertop -= (int)(box.getPartitionCapacity(c) * cardwidth);
					if(y > dividertop)
					{
						rval = c*2+2;
						break;
					}
				}
			}
			else rval = 0; //Waiting below the box
		}
		else if(x < boxxpos+2)
		{
			rval = -1; //We're not over ANY box.
		}
		else if(x < boxxpos+boxwidth-2)
		{
			//We're over an actual compartment.
			if(y < boxypos-8) //We're above the dividers.
			{
				rval = box.getPartitionCount()*2+2;
			}
			else if(y < boxypos+boxheight) //We're within the dividers.
			{
				//Iterate up from the bottom.
				int dividertop= boxypos+boxheight;
				rval = -1;
				for(int c=0; c<partitioncount; c++)
				{
					dividertop -= (int)(box.getPartitionCapacity(c) * cardwidth);
					if(y > dividertop)
					{
						rval = box.partitionNumberToCompartmentNumber(c);
						break;
					}
				}

			}
			else rval = 1; //Below the box
		}
		else { rval = -1; }; //Right of the box
		return rval;
	}

	public int getSelectedCompartment()
	{
		return selectedCompartment;
	}

	/**
	 * Returns false while the box has a current card, for numbers outside 0..2n+3 (0..9 for three
	 * partitions), or for an empty compartment. Unlike onClick, it ignores the current partition
	 * number and does not notify the owner frame.
	 */
	public boolean selectCompartment(int compartment)
	{
		if(box.getCurrentCardID() != -1)
			return false;

		if(compartment < 0 ||
		   compartment > box.getPartitionCount() * 2 + 3)
			   return false;

		if(box.getCompartmentCardCount(compartment) < 1)
			return false;

		selectedCompartment = compartment;
		redraw();
		return true;
	}

	/**
	 * Only a Box works here, because any other CardContainer fails the cast. Neither setter
	 * redraws.
	 */
	public void setCardContainer(CardContainer cc)
	{
		setBox((Box)cc);
	}

	public void setBox(Box newbox)
	{
		box = newbox;
	}
}
