package zaltarix;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class StreamDisplayPanelClosure implements ChangeListener
{
	final StreamDisplayPanel.StreamRenderPanel renderPanel;
	StreamDisplayPanelClosure(StreamDisplayPanel.StreamRenderPanel panel)
	{
		renderPanel = panel;
	}

	public void stateChanged(ChangeEvent ce)
	{
		renderPanel.onSliderChanged();
	}
}
