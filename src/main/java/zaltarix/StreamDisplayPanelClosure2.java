package zaltarix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StreamDisplayPanelClosure2
        implements ActionListener
{
	final StreamDisplayPanel.StreamRenderPanel renderPanel;
	StreamDisplayPanelClosure2(StreamDisplayPanel.StreamRenderPanel panel)
	{
		renderPanel = panel;
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (renderPanel.autoZoom.isSelected())
		{
			// Set autozooming property.
			renderPanel.stream.setInitialZoom("auto");
			renderPanel.ownerframe.setCardContainerChangesMade(true);
			renderPanel.showCurrentAndLastReviewed();
			renderPanel.redraw();
		}
	}
}
