/*
 * Contract for a panel that is given the frame it works for.
 */
package zaltarix;

public interface CardPanel
{
	void setAnkiBoxFrame(ZaltaRixFrame newabf);
}
