package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StreamDisplayPanelClosure5 implements ActionListener
{
	final StreamDisplayPanel.StreamRenderPanel renderPanel;

	StreamDisplayPanelClosure5(StreamDisplayPanel.StreamRenderPanel panel)
	{
		renderPanel = panel;
	}

	public void actionPerformed(ActionEvent evt)
	{
		renderPanel.redraw();
	}
}
