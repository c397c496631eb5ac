/*
 * Provides a titled console area with an always-visible vertical scrollbar. print appends one line
 * at a time and reset clears all text.
 */
package solmerio.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

public class ScrollConsole extends JScrollPane {
  public JTextArea Console = new JTextArea();
  public ScrollConsole() {
    try {
      buildLayout();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }


  private void buildLayout() throws Exception {
    Console.setAutoscrolls(true);
    this.setAutoscrolls(true);
    this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    this.setPreferredSize(new Dimension(400, 100));
    this.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(142, 142, 142)),"Console"));
    this.getViewport().add(Console, null);
  }

  public JTextArea getTextArea()
  {
          return Console;
  }
  

/**
 * Moves the view to the text area's preferred height. print calls this before appending, so the
 * target reflects the text without the newest line.
 */
private void scrollToEnd()
{
	int maxHeight =(int) Console.getPreferredScrollableViewportSize().getHeight();

	java.awt.Point lastPoint = new Point(0,maxHeight);

	getViewport().setViewPosition(lastPoint);
}

public void print (String s)
{
	scrollToEnd();
	Console.append(s);
	Console.append("\n");
}

public void reset()
{
	Console.setText("");
}
}
