package zaltarix;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class StreamDisplayPanelClosure4
        extends MouseInputAdapter
{
	final StreamDisplayPanel.StreamRenderPanel renderPanel;
	StreamDisplayPanelClosure4(StreamDisplayPanel.StreamRenderPanel panel)
	{
		renderPanel = panel;
	}

	public void mouseDragged(MouseEvent e)
	{
		if (renderPanel.stream.getCurrentCard() == null)
		{
			if (renderPanel.isUserDragSelecting == true)
			{
				renderPanel.selectionEnd = new Point(e.getX(), e.getY());
				renderPanel.repaint();
			}
		}
	}
}
