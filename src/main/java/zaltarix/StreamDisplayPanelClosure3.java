package zaltarix;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StreamDisplayPanelClosure3 extends MouseAdapter
{
	final StreamDisplayPanel.StreamRenderPanel renderPanel;
	StreamDisplayPanelClosure3(StreamDisplayPanel.StreamRenderPanel panel)
	{
		renderPanel = panel;
	}
	public void mouseClicked(MouseEvent e)
	{
		if (renderPanel.isUserMovingCards)
			renderPanel.onMoveDestinationSelected(e.getX(), e.getY());
	}
	public void mousePressed(MouseEvent e)
	{
		if (renderPanel.isUserMovingCards)
			return;
		if (renderPanel.stream.getCurrentCard() == null)
		{
			renderPanel.isUserDragSelecting = true;
			renderPanel.selectionStart = new Point(e.getX(), e.getY());
			renderPanel.selectionEnd = new Point(e.getX(), e.getY());
			renderPanel.repaint();
		}
	}
	public void mouseExited(MouseEvent e)
	{
		if (renderPanel.stream.getCurrentCard() == null)
		{
			if (renderPanel.isUserDragSelecting == true)
			{
				renderPanel.isUserDragSelecting = false;
				renderPanel.selectionStart = null;
				renderPanel.selectionEnd = null;
				renderPanel.repaint();
			}
		}
	}
	public void mouseReleased(MouseEvent e)
	{
		if (renderPanel.isUserMovingCards)
			return;
		if (renderPanel.stream.getCurrentCard() == null)
		{
			if (renderPanel.isUserDragSelecting)
			{
				renderPanel.isUserDragSelecting = false;
				renderPanel.selectionEnd = new Point(e.getX(), e.getY());
				renderPanel.onClick(e.getX(), e.getY());
				renderPanel.repaint();
			}
		}
	}
}
