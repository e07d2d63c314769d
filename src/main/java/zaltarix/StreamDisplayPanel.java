package zaltarix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

import net.n3.nanoxml.IXMLElement;

/**
 * This class implements a display of a card stream, including zoom and 
 * selection functionality. 
 * 
 * Lots of hardcoded numbers for viewing the card stream. 
 * 
 * Central element class within an {@link ZaltaRixFrame} object. 
 * 
 * Contains a {@link StreamRenderPanel} and a {@link LastCardPanel}, 
 * but the LastCardPanel is only shown while the stream has statistics
 * for a last reviewed card. 
 * 
 */
public class StreamDisplayPanel extends JPanel implements CardContainerDisplayPanel {
	private StreamRenderPanel srp;
	private LastCardPanel lcp;
	private boolean lcpVisible;
	
	public StreamDisplayPanel () {
		setLayout(new BorderLayout());
		lcpVisible = false;
		lcp = new LastCardPanel(this);
		srp = new StreamRenderPanel(this);
		add(srp, BorderLayout.CENTER);
		setPreferredSize(new Dimension (360, 480));
	}
	
	/**
	 * Refreshes lcp whenever stats exist, but relayouts only when visibility flips, which avoids a
	 * validate on every call.
	 */
	private void toggleLastCardPanel () {
		boolean lcpVisibleNow;
		StreamCard.StreamCardStats scs = srp.stream.getLastCardStats();
		if (scs != null) lcp.redraw(scs, srp.stream);
		lcpVisibleNow = (scs != null);
		
		//If the lcp visibility hasn't changed, then do nothing and don't call validate etc. 
		if (lcpVisible == lcpVisibleNow) return;
		
		lcpVisible = lcpVisibleNow;
		if (lcpVisible) {
			// srp is removed and re-added so BorderLayout places lcp SOUTH and srp CENTER in a
			// fresh layout.
			remove(srp);
			add(lcp, BorderLayout.SOUTH);
			add(srp, BorderLayout.CENTER);
		} else {
			remove(srp);
			remove(lcp);
			add (srp, BorderLayout.CENTER);
		}
		validate();  //trigger resize etc. 
		// This calls toggleLastCardPanel again, but that nested call returns early because
		// lcpVisible already matches, so there is no loop.
		showCurrentAndLastReviewed();
	}
	
	public void notifyMeOnSelection (ZaltaRixFrame newowner) {
		srp.notifyMeOnSelection (newowner);
	}
	
	//Call this when a card has been answered, and the stream data have been updated. 
	public void showCurrentAndLastReviewed () {
		// Visibility is settled before srp computes its range, so the range uses srp's height
		// after any layout change.
		toggleLastCardPanel();
		srp.showCurrentAndLastReviewed();
	}
	
	public void redraw () {
		toggleLastCardPanel();
		srp.redraw();
	}
	
	public void onClick (int x, int y) {
		srp.onClick(x, y);
	}
	
	public int getSelectedCardID () {
		return srp.getSelectedCardID();
	}
	
	public Vector getCardRange () {
		return srp.getCardRange();
	}
	
	public void setCardContainer (CardContainer cc) {
		srp.setCardContainer(cc);
	}
	
	public void setStream (Stream newstream) {
		srp.setStream(newstream);
	}
	
	public boolean getAutoZoom () {
		return srp.getAutoZoom();
	}
	
	public void setZoomSliderNoRedraw (int newval) {
		srp.setZoomSliderNoRedraw(newval);
	}
	
	public void setZoomSlider (int newval) {
		srp.setZoomSlider(newval);
	}
	
	public void setAutoZoom (boolean newval) {
		srp.setAutoZoom(newval);
	}
	
	public void adjustRangeToZoomSlider () {
		srp.adjustRangeToZoomSlider();
	}
	
	public void adjustZoomSliderToRange () {
		srp.adjustZoomSliderToRange();
	}
	
	public void initiateMove () {
		srp.initiateMove();
	}
	
	public void selectCardWithID (int id) {
		srp.selectCardWithID(id);
	}
	
	/**
	 * Does the actual drawing of the stream. 
	 * Contains swing components to control the zoom slider. 
	 *
	 */
	static class StreamRenderPanel extends JPanel implements CardContainerDisplayPanel {
		boolean redrawOnSliderChange;
		Stream stream;
		private BufferedImage streamimage;
		private JSlider zoomSlider;
		private JLabel zoomLabel;
		JCheckBox autoZoom;
		ZaltaRixFrame ownerframe;
		private Timer refreshtimer;
		/**
		 * Displayed window in milliseconds, including the end paddings.
		 */
		private long minDate, maxDate;
		boolean isUserDragSelecting, isUserMovingCards;
		Point selectionStart, selectionEnd;
		private Vector selectedCards;  //the xml elements that have been selected. 
		
		//Values from the last redraw, used to map positions to times. 
		private long earliestdtime, latestdtime;
		/**
		 * earliestdtime and latestdtime are in seconds, not milliseconds; secondheight is pixels
		 * per second.
		 */
		private double secondheight;
		
		final StreamDisplayPanel displayPanel;
		
		public StreamRenderPanel (StreamDisplayPanel panel) {
			displayPanel = panel;
			earliestdtime = 0;
			latestdtime = 0;
			secondheight = 0;
			redrawOnSliderChange = true;
			
			// Placeholder window of two hours either side of now until a stream is set.
			minDate = getCurrentTime()-2*60*60*1000;
			maxDate = getCurrentTime()+2*60*60*1000;
			
			Color bgcolor = new Color(196, 196, 255);
			ownerframe = null;
			
			setBackground(bgcolor);
			setBorder (BorderFactory.createTitledBorder(""));
			isUserDragSelecting = false;
			isUserMovingCards = false;
			selectionStart = null;
			selectionEnd = null;
			selectedCards = null;
			
			setLayout (new BorderLayout());
			JPanel westpanel = new JPanel (new BorderLayout());
			westpanel.setBackground(bgcolor);
			zoomLabel = new JLabel (Strings.get(141));
			zoomLabel.setBackground(bgcolor);
			westpanel.add(zoomLabel, BorderLayout.NORTH);
			
			zoomSlider = new JSlider (JSlider.VERTICAL, 1, 100, 90);
			zoomSlider.setBackground(bgcolor);
			zoomSlider.setLabelTable(zoomSlider.createStandardLabels(10, 10));
			zoomSlider.setPaintTicks(true);
			zoomSlider.setPaintLabels(true);
			zoomSlider.addChangeListener(new ChangeListener() {
				public void stateChanged (ChangeEvent ce) {
					onSliderChanged();
				}
			});
			westpanel.add(zoomSlider, BorderLayout.CENTER);
			autoZoom = new JCheckBox (Strings.get(142));
			autoZoom.setBackground(bgcolor);
			autoZoom.setSelected(true);
			autoZoom.addActionListener(new ActionListener() {
				public void actionPerformed (ActionEvent ae) {
					if (autoZoom.isSelected()) {
						// Set autozooming property.
						stream.setInitialZoom("auto");
						ownerframe.setCardContainerChangesMade(true);
						showCurrentAndLastReviewed();
						redraw();
					}
				}
			});
			westpanel.add(autoZoom, BorderLayout.SOUTH);
			add(westpanel, BorderLayout.WEST);
			addMouseListener (new MouseAdapter() {
				public void mouseClicked (MouseEvent e) {
					if (isUserMovingCards)
						onMoveDestinationSelected(e.getX(), e.getY());
				}
				public void mousePressed (MouseEvent e) {
					if (isUserMovingCards)
						return;
					// Drag selection only starts while no card is current; during a move, presses
					// are ignored so that mouseClicked can pick the destination.
					if (stream.getCurrentCard() == null) {
						isUserDragSelecting = true;
						selectionStart = new Point(e.getX(), e.getY());
						selectionEnd = new Point(e.getX(), e.getY());
						repaint();
					}
				}
				public void mouseExited (MouseEvent e) {
					if (stream.getCurrentCard() == null) {
						if (isUserDragSelecting == true) {
							isUserDragSelecting = false;
							selectionStart = null;
							selectionEnd = null;
							repaint();
						}
					}
				}
				public void mouseReleased (MouseEvent e) {
					if (isUserMovingCards)
						return;
					if (stream.getCurrentCard() == null) {
						if (isUserDragSelecting) {
							isUserDragSelecting = false;
							selectionEnd = new Point(e.getX(), e.getY());
							// selectionEnd is set before onClick so the rectangle uses the release
							// point.
							onClick(e.getX(), e.getY());
							repaint();
						}
					}
				}
			});
			addMouseMotionListener (new MouseInputAdapter() {
				public void mouseDragged (MouseEvent e) {
					if (stream.getCurrentCard() == null) {
						if (isUserDragSelecting == true) {
							selectionEnd = new Point(e.getX(), e.getY());
							repaint();
						}
					}
				}
			});
			
			ActionListener timerListener = new ActionListener() {
				public void actionPerformed (ActionEvent evt) {
					redraw();
				}
			};
			// A redraw every 5 s keeps the "now" line and the labels moving with the clock.
			refreshtimer = new Timer (5000, timerListener);
			refreshtimer.start();
		}
		
		public void notifyMeOnSelection (ZaltaRixFrame newowner) {
			ownerframe = newowner;
		}
		
		public void paintComponent (Graphics g) {
			super.paintComponent(g);
			if (streamimage != null) {
				g.drawImage(streamimage, 0, 0, null);
				if (stream.getCurrentCard() == null) {
					if (isUserDragSelecting && selectionStart != null && selectionEnd != null) {
						int x = Math.min(selectionStart.x, selectionEnd.x);
						int y = Math.min(selectionStart.y, selectionEnd.y);
						int w = Math.abs(selectionStart.x - selectionEnd.x);
						int h = Math.abs(selectionStart.y - selectionEnd.y);
						g.setColor(Color.WHITE);
						g.drawRect(x, y, w, h);
					}
				}
			}
		}
		
		public boolean getAutoZoom () {
			return autoZoom.isSelected();
		}
		public void setAutoZoom (boolean newval) {
			autoZoom.setSelected(newval);
		}
		
		public long getCurrentCardDate () {
			return stream.getCurrentCardBestReviewDate();
		}
		
		public long getCurrentTime () {
			return new Date().getTime();
		}
		public long getReviewEndTime () {
			return stream.getReviewEndTime();
		}
		public long getBackCardDate () {
			return stream.getBackCardBestReviewDate();
		}
		
		//Display bounds shared by the zoom and render code. 
		private long getFirstDisplayTime () {
			// The window always starts at or before now, even if every card is due later.
			long earliesttime = stream.getFrontCardBestReviewDate();
			//Always include "now" on the displayed stream. 
			earliesttime = Math.min (earliesttime, getCurrentTime());
			return earliesttime;
		}
		private long getLastDisplayTime () {
			long latesttime = getBackCardDate(); 
			//Always include review end time. If this is greater than backcarddate, fine. 
			latesttime = Math.max (latesttime, getReviewEndTime());
			return latesttime;
		}
		
		public void showCurrentAndLastReviewed () {
			// With auto-zoom off, the user's range is kept as it is.
			if (autoZoom.isSelected() == false) {
				redraw();
				return;
			}
			
			long firsttime = getFirstDisplayTime(); 
			StreamCard.StreamCardStats scs = stream.getLastCardStats();
			// Auto-zoom extends the window to the last reviewed card's new time, or to the back
			// card if there is none.
			long lasttime = (scs == null ? stream.getBackCardBestReviewDate() : scs.newReviewTime);
			lasttime = Math.max (lasttime, getReviewEndTime());
			//Show at least 4 minutes. 
			if (lasttime - firsttime < 4*60*1000) lasttime = firsttime + 4*60*1000;
			
			minDate = firsttime;
			maxDate = lasttime;
			
			//Pad the range a little at top and bottom. 
			minDate -= getEndPadding();
			maxDate += getEndPadding();
			
			// Only the slider is updated here; the new range is not redrawn by this call.
			adjustZoomSliderToRange();
		}
		
		final void onSliderChanged () {
			// With auto-zoom off, the slider value is stored as the stream's initial zoom.
			if (!autoZoom.isSelected()) {
				//Manual slider manipulation was done, record the current state. 
				stream.setInitialZoom(String.valueOf(zoomSlider.getValue()));
				ownerframe.setCardContainerChangesMade (true);
			}
			//Redraw unless the slider was set programmatically. 
			if (redrawOnSliderChange) {
				adjustRangeToZoomSlider();
				redraw();
			}
		}
		
		/**Padding at each end: 1% of the displayed range. */
		private long getEndPadding () {
			double drange = maxDate - minDate;
			long extrapaddingms = (long) (drange * 0.01);
			return extrapaddingms;
		}
		
		/** Returns the time span of the 'stream', as a difference between the first
		 * display time and the last display time, without end padding. 
		 */
		private long getTotalTimeSpan () {
			long earliesttime = getFirstDisplayTime();
			long latesttime = getLastDisplayTime();
			return latesttime - earliesttime;
		}
		
		public void adjustZoomSliderToRange () {
			// The paddings are applied one after the other, and the second uses the already
			// widened range. So a bare range R becomes R*1.01 and then R*1.01*1.01; for example
			// 100 min becomes 101 and then 102.01. Dividing twice by 1.01 recovers R.
			double drange = (maxDate-minDate) / 1.01 / 1.01; //without the end paddings: 1% of the range, then 1% of that. 
			long mintimespan = 4*60*1000; //no-go to contemplate anything smaller than 4 mins. 
			drange -= mintimespan;
			//slider range is 33 ticks each for 1%, 9% and 90% of the total span. 
			//We do the calcs without end paddings. 
			
			double actualtotal = getTotalTimeSpan() - mintimespan; //the absolute number of milliseconds covered by the slider. 
			double span_1 = actualtotal * 0.01; //the number of millsecs corresponding to the first top 33 of our 100 span of slider. 
			double inc_1 = span_1 / 33d;  //each of the top 33 ticks is a span/33rd. 
			double span_2 = actualtotal * 0.09; //the next 33 ticks corresponds to this many millseconds. 
			double inc_2 = span_2 / 33d;
			double span_3 = actualtotal * 0.9;  //the remaining 33 ticks. 
			double inc_3 = span_3 / 33d;
			//adjustRangeToZoomSlider adds one tick at 100 and one more for each step down; count them back, to the nearest tick. 
			int sliderval = 100;
			drange -= inc_1;
			while (sliderval > 68 & drange > inc_1 / 2) { sliderval--; drange -= inc_1; }
			while (sliderval > 35 & drange > inc_2 / 2) { sliderval--; drange -= inc_2; }
			while (sliderval > 1 & drange > inc_3 / 2) { sliderval--; drange -= inc_3; }
			setZoomSliderNoRedraw (sliderval);
		}
		
		/**I.e. to avoid infinite loops. */
		public void setZoomSliderNoRedraw (int newval) {
			redrawOnSliderChange = false;
			zoomSlider.setValue(newval);
			redrawOnSliderChange = true;
		}
		public void setZoomSlider (int newval) {
			zoomSlider.setValue(newval);
		}
		
		public void adjustRangeToZoomSlider () {
			long maxtimespan = getTotalTimeSpan();			
			long mintimespan = 4*60*1000;
			
			// Turns slider value v into 101 - v ticks, so the top value 100 is 1 tick and the
			// bottom value 1 is 100 ticks. Ticks 1-33 use inc_1, 34-66 use inc_2 and 67-100 use
			// inc_3. The last segment has 34 ticks, so value 1 slightly exceeds the whole span,
			// and redraw clamps it back.
			double slider = zoomSlider.getMaximum() - zoomSlider.getValue() + 1;
			double actualtotal = maxtimespan - mintimespan; //span of the whole stream, the max zoom out. 
			double span_1 = actualtotal * 0.01; //the number of millsecs corresponding to the first top 33 of our 100 span of slider. 
			double inc_1 = span_1 / 33d;  //each of the top 33 ticks is a span/33rd. 
			double span_2 = actualtotal * 0.09; //the next 33 ticks corresponds to this many millseconds. 
			double inc_2 = span_2 / 33d;
			double span_3 = actualtotal * 0.9;  //the remaining 33 ticks. 
			double inc_3 = span_3 / 33d;
			
			//the slider is split into 3 segments for finer zooming at the near end. 
			
			double scale = mintimespan;
			scale += inc_1 * Math.min(slider, 33); //adds up to span_1 
			slider -= Math.min(slider, 33);
			scale += inc_2 * Math.min(slider, 33); //adds up to span_2
			slider -= Math.min(slider, 33);
			scale += inc_3 * slider; //finally, add up the remaining. 
			
			long disptimespan = (long) scale; //at least 4 minutes
			
			minDate = getFirstDisplayTime();
			maxDate = minDate + disptimespan;
			
			// Padding is taken from the current range, so the second call sees the range already
			// widened by the first; adjustZoomSliderToRange relies on that order.
			minDate -= getEndPadding();
			maxDate += getEndPadding();
		}
		
		public void redraw () {
			zoomLabel.setText(Strings.get(141));
			autoZoom.setText(Strings.get(142));
			int width = getWidth();
			int height = getHeight();
			// Before the first layout the size is zero; the old image, if any, is kept.
			if (width <= 0 || height <= 0) {
				return;
			}
			
			streamimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = streamimage.createGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, width, height);
			Color cardcolor = Color.WHITE;
			Color annotationrulecolor = new Color (210, 210, 255);
			Color reviewendtimecolor = new Color (128, 64, 0); 
			Color currenttimecolor = new Color (80, 40, 0);
			Color highlightcolor = new Color (255, 0, 0);
			Color lastcardcolor = new Color (128, 64, 64);
			Color textcolor = Color.BLACK;

			int cardwidth = (int) (width * 0.4);
			int cardxpos = (int) (width * 0.34);
			int timelabelxpos = (int) (width * 0.81);
			g.setFont(g.getFont().deriveFont(12f));
			
			if (stream != null && stream.getCardCount() >= 1) {
				long currenttime = getCurrentTime() / 1000;
				long reviewendtime = getReviewEndTime() / 1000;
				// Clamp to the display bounds. The first check shifts the window while keeping its
				// span; the second only pulls maxDate in, which shrinks the span. Either one
				// resyncs the slider.
				long disptimespan = maxDate-minDate;
				
				if (minDate < getFirstDisplayTime() - getEndPadding()) { minDate = getFirstDisplayTime()-getEndPadding(); maxDate = minDate+disptimespan; adjustZoomSliderToRange(); }
				if (maxDate > getLastDisplayTime() + getEndPadding()) { maxDate = getLastDisplayTime()+getEndPadding(); adjustZoomSliderToRange(); }
				
				// From here on, times are in seconds. A time t is drawn at y = height -
				// secondheight*(t - earliestdtime), so later times sit higher. Example: height 480
				// and a 4800 s span give 0.1 px/s, and a card 600 s after earliestdtime lands at y
				// = 420.
				earliestdtime = minDate / 1000;
				latestdtime = maxDate/1000;
				disptimespan = latestdtime - earliestdtime;
				
				secondheight = ((double) height) / (double) disptimespan;
				
				String dtunits = Strings.get(130);
				long dtunitspan = 60;
				DecimalFormat df = new DecimalFormat ("#0.0");
				df.setMaximumFractionDigits(1);
				
				if (disptimespan < 2*60*60) {
					//Less than 2 hours, units of a minute. 
					dtunits = Strings.get(130);
					df = new DecimalFormat ("#0");
					dtunitspan = 60;
				} else if (disptimespan < 2*24*60*60) {
					//2 hours to 2 days, units of an hour. 
					dtunits = Strings.get(131);
					dtunitspan = 60*60;
				} else if (disptimespan < 60*24*60*60) {
					//2 to 60 days, units of a day. 
					dtunits = Strings.get(132);
					dtunitspan = 24*60*60;
				} else if (disptimespan < 4*30*24*60*60) {
					//60 to 120 days, units of 7 days. 
					dtunits = Strings.get(133);
					dtunitspan = 7*24*60*60;
				} else if (disptimespan < 311040000L) {
					//up to 3600 days, units of 30 days. 
					dtunits = Strings.get(134);
					dtunitspan = 30*24*60*60;
				} else {
					//beyond that, units of 900 days. 
					dtunits = Strings.get(135);
					dtunitspan = 77760000L;
				}
				
				// Label spacing is one sixth of the visible span, counted from the current time in
				// both directions.
				double disptimeincrementsecs = (double) disptimespan / 6d;
				double disptimeincrement = secondheight * disptimeincrementsecs; 
				double curlabelypos = ((double) currenttime - earliestdtime);
				curlabelypos = (double) height - (secondheight * curlabelypos);
				double curlabeltime = 0d;
				
				/*Draw labels for past times, below the current time. */
				curlabelypos += disptimeincrement;  curlabeltime -= disptimeincrementsecs; 
				// Stops 10 px short of the bottom, since the card-count line is drawn 10 px below
				// each rule.
				long lowerlimit = height - 10;
				
				// When "now" lies above the top, step down until the labels are at least 10 px
				// inside.
				while (curlabelypos < 10) {
					curlabelypos += disptimeincrement;  curlabeltime -= disptimeincrementsecs; 
				}
				
				while ( curlabelypos < lowerlimit) {
					double labeltime = curlabeltime / (double) dtunitspan;
					String lbl = df.format(labeltime) + " "+ dtunits;
					long curlabeltick = (long) ((curlabeltime+currenttime)*1000d);
					int ccount = stream.getCardCountBefore(curlabeltick);
					
					g.setColor(annotationrulecolor);
					g.drawRect(0, (int)curlabelypos, width, 1);
					g.setColor(textcolor);
					g.drawString(lbl, timelabelxpos, (int) curlabelypos);
					g.drawString(String.valueOf(ccount)+Strings.get(136),
							timelabelxpos, 
							((int) curlabelypos) + 10);
					
					curlabelypos += disptimeincrement; curlabeltime -= disptimeincrementsecs;
				}
				
				/*Draw labels for future times, above the current time. */
				curlabelypos = (double) currenttime - earliestdtime;
				curlabelypos = height - (int) (secondheight * curlabelypos); 
				curlabeltime = 0d;
				
				curlabelypos -= disptimeincrement;  curlabeltime += disptimeincrementsecs; 
				
				while (curlabelypos > 10) {
					double labeltime = curlabeltime / (double) dtunitspan;
					String lbl = df.format(labeltime) + " "+ dtunits;
					long curlabeltick = (long) ((curlabeltime+currenttime)*1000d);
					int ccount = stream.getCardCountBefore(curlabeltick);
					
					g.setColor(annotationrulecolor);
					g.drawRect(0, (int)curlabelypos, width, 1);
					g.setColor(textcolor);
					g.drawString(lbl, timelabelxpos, (int) curlabelypos);
					g.drawString(String.valueOf(ccount)+Strings.get(136),
							timelabelxpos, 
							((int) curlabelypos) + 10);
					
					curlabelypos -= disptimeincrement; curlabeltime += disptimeincrementsecs;
				}
				
				//Mark the current time and the review end time. 
				long relativectime = currenttime - earliestdtime;
				int currenttimeypos = height - (int) (secondheight * relativectime);
				long relativeretime = reviewendtime - earliestdtime;
				int reviewendtimeypos = height - (int) (secondheight * relativeretime);
				
				g.setColor(currenttimecolor);
				drawdottedline (g, currenttimeypos);
				
				if (Math.abs(reviewendtimeypos - currenttimeypos) > 10) {
					g.setColor(reviewendtimecolor);
					drawdottedline (g, reviewendtimeypos);
				}
				
				Iterator i = stream.iterator();
				g.setColor(cardcolor);
				while (i.hasNext()) {
					StreamCard sc = (StreamCard) i.next();
					long thiscardtime = StreamCard.parseTime(sc.getBestNextReviewDate()) / 1000;
					thiscardtime = thiscardtime - earliestdtime; 
					int thiscardypos = height - (int)(secondheight * thiscardtime);
					// Assumes the iterator yields cards in increasing review time. Cards below the
					// image are skipped, and the first card above it ends the loop.
					if (thiscardypos >= getHeight()) continue; //discard this one. 
					if (thiscardypos < 0) break; //we've finished drawing everything of interest. so break. 
					g.fillRect(cardxpos, thiscardypos, cardwidth, 1);
				}
				
				StreamCard.StreamCardStats scs = stream.getLastCardStats(); 
				long curcardtime = stream.getCurrentCardBestReviewDate();
				long lastcardtime = (scs == null ? -1 : scs.newReviewTime);
				// Both positions stay -1 when the card is absent, so the comparison below and the
				// label at y = -3 fall outside the image.
				int curcardypos = -1;
				int lastrevcardpos = -1;
				
				if (curcardtime != -1) {
					g.setColor(highlightcolor);
					curcardtime /= 1000;
					curcardtime = curcardtime - earliestdtime; 
					curcardypos = height - (int)(secondheight * curcardtime);
					g.fillRect(cardxpos, curcardypos, cardwidth, 1);
				}
				
				if (lastcardtime != -1) {
					g.setColor(lastcardcolor);
					lastcardtime /= 1000; 
					lastcardtime -= earliestdtime;
					lastrevcardpos = height - (int) (secondheight * lastcardtime); 
					g.fillRect(cardxpos, lastrevcardpos, cardwidth, 1);
					
					int lastrevcardlabelpos = lastrevcardpos - 2;
					// The label goes above the mark unless that would clip at the top, in which
					// case it goes below.
					if (lastrevcardlabelpos < 12) {
						lastrevcardlabelpos = lastrevcardpos + 10;
					}
					if (lastrevcardlabelpos > 10) {
						g.drawString(Strings.get(137),
								(int)(width*0.20),
								lastrevcardlabelpos);
					}
				} //if --> lastcardtime != -1
				
				// The current-card label is dropped when it would overlap the last-card label
				// within 10 px.
				if (lastcardtime == -1 || Math.abs(lastrevcardpos-curcardypos) > 10) {
					g.drawString(Strings.get(138),
							(int)(width*0.20),
							curcardypos - 2);
				}
				
				//Draw the selection. 
				
				if (stream.getCurrentCard() == null) {
					if (selectedCards != null) {
						Iterator ii = selectedCards.iterator();
						while (ii.hasNext()) {
							// selectedCards holds XML elements, so each one is wrapped in a
							// StreamCard to read its time.
							StreamCard sc = new StreamCard ((IXMLElement)ii.next());
							g.setColor(highlightcolor);
							long t = StreamCard.parseTime (sc.getBestNextReviewDate());
							t /= 1000;
							t -= earliestdtime;
							curcardypos = height - (int) (secondheight * t);
							g.fillRect(cardxpos, curcardypos, cardwidth, 1);
						}
					}
				}
				
				g.setColor(currenttimecolor);
				g.drawString(Strings.get(139),
						(int)(width*0.75),
						currenttimeypos-2);
				
				if (Math.abs(reviewendtimeypos - currenttimeypos) > 10) {
					g.setColor(reviewendtimecolor);
					int reviewendlabelypos = reviewendtimeypos - 2;
					// Near the top, the label moves 13 px down, below the dotted line.
					if (reviewendlabelypos < 12) reviewendlabelypos += 13;
					if (reviewendlabelypos > 10) {
						g.drawString(Strings.get(140),
							(int)(width*0.7),reviewendlabelypos);
					}
				}
				
			} else {
				//render our "no card data" message
				int labelypos = height / 2 - 40;
				g.setColor(textcolor);
				g.drawString(Strings.get(228),
						cardxpos-40,
						labelypos);
				labelypos += 13;
				g.drawString(Strings.get(229),
						cardxpos-40,
						labelypos);
				labelypos += 13;
				g.drawString(Strings.get(230),
						cardxpos-40,
						labelypos);
			}
			g.dispose();
			repaint();
		}
		
		private void drawdottedline (Graphics2D g, int ypos) {
			int imax = getWidth();
			for (int x = 0; x < imax; x += 4) {
				g.drawRect (x, ypos, 1, 1);
			}
		}
		
		public void initiateMove () {
			if (stream.getCurrentCard() == null && selectedCards != null) {
				//we have a selection, m'kay?
				if (selectedCards.size() > 0) {
					isUserMovingCards = true;
					ownerframe.setMessage(Strings.get(207)); 
				}
			}
		}
		
		public void onMoveDestinationSelected (int x, int y) {
			//I.e. mouse position may either be over the stream itself, *or* on the 'annotations' to the right. 
			//or at the far left. Only proceed if over the stream. 
			int cardxpos = (int) (getWidth() * 0.34);
			int cardwidth = (int) (getWidth() * 0.4);
			// Same column as in redraw and onClick, with a 10 px margin either side.
			if (x < cardxpos-10 || x > cardxpos + cardwidth+10) {
				//Outside the stream: cancel the move and clear the selection. 
				selectedCards = null;
				isUserMovingCards = false;
				ownerframe.setMessage(Strings.get(208)); 
			} else {
				// The click's y position becomes the target time; the selection is passed along
				// unchanged.
				ownerframe.onMoveSelectedCardsTo (yPosToTime (y), selectedCards);
				ownerframe.setMessage(Strings.get(209)); 
				isUserMovingCards = false;
			}
		}
		
		/**Do NOT access data directly. Instead, need to access via the stream. **/
		public void selectCardWithID (int id) {
			StreamCard sc = stream.getFirstCardWithID(id);
			selectedCards = new Vector<IXMLElement>();
			selectedCards.add (sc.toXML());
		}
		
		public void onClick (int x, int y) {
			if (stream.getCurrentCard() == null) {
				// Without a drag, as when called directly, the selection is the single clicked
				// point.
				if (selectionStart == null) selectionStart = new Point (x, y);
				if (selectionEnd == null) selectionEnd = new Point (x, y);
				
				//You can select max of only n.
				final int n = 100;

				//Worker variables. 
				int firstcardindex;
				int lastcardindex;

				Point p = new Point (Math.min(selectionStart.x, selectionEnd.x), Math.min(selectionStart.y, selectionEnd.y));
				Point q= new Point (Math.max(selectionStart.x, selectionEnd.x), Math.max(selectionStart.y, selectionEnd.y));
	
				//A selection entirely beside the stream clears the selection. 
				int cardxpos = (int) (getWidth() * 0.34);
				int cardwidth = (int) (getWidth() * 0.4);
				if ((p.x < cardxpos-10 && q.x < cardxpos-10) || (p.x > cardxpos + cardwidth+10 && q.x > cardxpos +cardwidth+10)) {
					selectedCards = null;
				
				} else {
					// Smaller y means a later time. The top edge gives the end and the bottom edge
					// gives the start, each widened by one pixel.
					long endtime = (yPosToTime (p.y-1));
					long starttime = (yPosToTime (q.y+1));

					//And get the relevant cards. 
					firstcardindex = stream.getFirstCardIndexAfterTime(starttime);
					lastcardindex = stream.getFirstCardIndexBeforeTime(endtime);

					// -1 from either lookup, or an inverted pair, means no card lies inside the
					// rectangle.
					if (firstcardindex > lastcardindex || firstcardindex == -1 || lastcardindex == -1) {
						selectedCards = null;

					} else {
						selectedCards = new Vector<IXMLElement>();
						Iterator it = stream.iterator();
						int i = 0;
						// Card indices are positions in stream iteration order; the loop walks up
						// to firstcardindex.
						while (it.hasNext() && i < firstcardindex) {
							//Skip the cards before the selection. 
							it.next ();
							i++;
						}
						int total = 0;
						// At most n cards are taken. If more remain in range, the user gets a
						// message instead.
						while (it.hasNext() && i <= lastcardindex && total < n) {
							StreamCard sc = (StreamCard) it.next();
							selectedCards.add (sc.toXML());
							i++; total++;
						}
						if (total == n && i <= lastcardindex) {
							ownerframe.setMessage(Strings.get(202));
						}
					}
				}
				// The points are cleared so that the next press starts a new rectangle.
				selectionStart = null;
				selectionEnd = null;
				redraw(); 
				if (ownerframe != null) ownerframe.onSelectionChanged ();
			}
		}
		
		/**Converts y-coordinate to time in milliseconds. */
		public long yPosToTime (int yPos) {
			long seconds = earliestdtime;
			double pixelseconds = 1 / secondheight;
			seconds += (long) (((double) getHeight()-yPos) * pixelseconds);
			return (seconds * 1000);
		}
		public int getSelectedCardID () {
			if (stream.getCurrentCard() == null && 
					(selectedCards != null) && (selectedCards.size() >= 1)) {
				StreamCard sc = new StreamCard ((IXMLElement) selectedCards.firstElement());
				return sc.getID();
			}
			return -1;
		}
		
		public Vector getCardRange () {
			if (stream.getCurrentCard() == null && 
					(selectedCards != null) && (selectedCards.size() >= 1)) {
				return selectedCards;
				}
			return null;
		}
		
		public void setCardContainer (CardContainer cc) {
			setStream ((Stream)cc); 
		}
		
		public void setStream (Stream newstream) {
			stream = newstream;
			// Starts two hours beyond the front and back cards; the slider is then derived from
			// this range without a redraw.
			minDate = stream.getFrontCardBestReviewDate()-(2*60*60*1000);
			maxDate = stream.getBackCardBestReviewDate()+(2*60*60*1000);	
			adjustZoomSliderToRange();
		}
	}
	
	/** 
	 * Class LastCardPanel extends JPanel
	 *
	 * Shows detailed information about the last card you reviewed. Its size comes from its preferred size. 
	 */
	private static class LastCardPanel extends JPanel {
		private Stream stream;
		private StreamCard.StreamCardStats scs;
		private BufferedImage img;  //preDrawn image. to reduce draw-time of an image that is changed slightly. 
		
		//Colours i.e. animation tracking. 
		private Random random;
		private FlashTimerListener flashTimerListener;
		private Timer flashTimer;
		private Color regularColor, flashColor;
		private int animationFrame;
		
		//cache the strings for the below, to avoid continuous regeneration
		private String cheer;  //someone to cheer you on!
		private String boo;    //something to make you feel bad if things aren't going well
		
		private long longtime;  
		
		final StreamDisplayPanel displayPanel;
		
		public LastCardPanel (StreamDisplayPanel panel) {
			displayPanel = panel;
			random = new Random (new Date().getTime());
			flashTimerListener = new FlashTimerListener ();
			flashTimer = new Timer (50, flashTimerListener);
			regularColor = this.getBackground();
			flashColor = Color.BLACK;
			animationFrame = 0;
			// This is int arithmetic. 14 days is 1,209,600,000 ms and fits, but about 24.9 days or
			// more would overflow an int.
			longtime = 14*24*60*60*1000; //two weeks
			
			setPreferredSize(new Dimension (320, 80));
			setBorder (BorderFactory.createTitledBorder(""));
		}
		
		public void redraw (StreamCard.StreamCardStats new_scs, Stream newstream) {
			stream = newstream;
			// A cheer and a boo are picked once per review, so later repaints and flash frames
			// keep the same text.
			cheer = new String[] { Strings.get(143), 
					Strings.get(144), 
					Strings.get(145) }[random.nextInt(3)]; 
			boo = new String [] {Strings.get(146),
					Strings.get(147),
					Strings.get(148)}[random.nextInt(3)];
			scs = new_scs; 
			_redraw();
			
			//Work out whether we should be flashing or anything. 
			if (Math.abs(scs.nextReviewSpanLong - scs.lastReviewSpanLong) > longtime || 
					scs.nextReviewSpanLong == stream.getMaxReviewTimeMillis()) {
				if (scs.nextReviewSpanLong == stream.getMinReviewTimeMillis())
					flashColor = Color.RED;
				else flashColor = Color.YELLOW;
				// Eight 50 ms frames: odd frames 7, 5, 3, 1 show the flash colour, and frame 0
				// restores the regular one before the timer stops.
				animationFrame = 8;
				flashTimer.start();
			}
		}
		
		private void _redraw () {
			int width = getWidth();
			int height = getHeight();
			// Returns without an image if the panel has no size yet, for example before it is
			// first laid out.
			if (width <= 0 || height <= 0) return;

			img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, width, height);			
			g.setColor(Color.BLACK);
			Font f = g.getFont().deriveFont(16f);
			g.setFont(f);
			
			// Four rows: with the preferred height of 80, the increment is 19 and text baselines
			// fall at 17, 36, 55 and 74.
			int y_increment = (height/4) - 1;
			int indent = 10;
			int cur_x = 5;
			int cur_y = y_increment-2;
			boolean bold = false;
			
			String s = Strings.get(149)+StreamCard.formatRelativeShortTime (scs.lastReviewTime)+ Strings.get(150)+StreamCard.formatRelativeShortTime (scs.newReviewTime);
			setToolTipText(s);
			
			s = Strings.get(151);
			// Unlike the flash check, these tests are signed: growth beyond two weeks gets the
			// cheer and a drop beyond two weeks gets the boo.
			if (scs.lastReviewSpanLong > scs.nextReviewSpanLong || scs.nextReviewSpanLong == stream.getMinReviewTimeMillis())
				s = Strings.get(152);
			if (scs.nextReviewSpanLong - scs.lastReviewSpanLong > longtime || scs.nextReviewSpanLong == stream.getMaxReviewTimeMillis()) {
				s = Strings.get(153)+cheer+"):";
				bold = true;
			} else if ((scs.nextReviewSpanLong - scs.lastReviewSpanLong < -1*longtime)) {
				s = Strings.get(153)+boo+"):";
				bold = true;
			} 
			if (bold) g.setFont(f.deriveFont(Font.BOLD));
			g.drawString(s, cur_x, cur_y);
			g.setFont(f);
			
			cur_y += y_increment; cur_x += indent;
			g.drawString(Strings.get(154)+scs.record, 
					cur_x, cur_y);
			cur_y += y_increment;
			
			s = Strings.get(155)+ scs.lastReviewSpan + Strings.get(156) + scs.nextReviewSpan;
			if (bold) g.setFont(f.deriveFont(Font.BOLD));
			g.drawString(s, 
					cur_x, cur_y);
			g.setFont(f);
					cur_y += y_increment;
					
			
			s = "";
			if (scs.nextReviewSpanLong == stream.getMaxReviewTimeMillis()) {
				if (scs.lastReviewSpanLong == stream.getMaxReviewTimeMillis()) s += Strings.get(157);
				else s += Strings.get(158);
			} 
			if (scs.randomOffset != 0) {
				String absval = StreamCard.formatTimeSpanShortForm(Math.abs (scs.randomOffset));
				if (scs.randomOffset > 0) s+= "+"+absval;
				else s += "-" + absval;
				// The suffix is appended only when the line is still shorter than 28 characters.
				if (s.length() < 28) s+= Strings.get(159); 
			}
			g.drawString(s, 
					cur_x, cur_y);
			
			g.dispose();
		}
		
		private class FlashTimerListener implements ActionListener {
			public void actionPerformed (ActionEvent evt) {
				animationFrame --;
				// Each frame swaps the background and rebuilds the image, since paintComponent
				// only copies img.
				if (animationFrame % 2 == 0) {
					setBackground(regularColor);
					_redraw();
				} else {
					setBackground(flashColor);
					_redraw();
				}
				if (animationFrame <= 0) flashTimer.stop();
			}
		}
		
		/**
		 * Only copies the prebuilt image; img changes only when _redraw runs.
		 */
		public void paintComponent (Graphics g) {
			super.paintComponent(g);
			if (img != null) g.drawImage(img, 0, 0, null);
		}
	}
}
