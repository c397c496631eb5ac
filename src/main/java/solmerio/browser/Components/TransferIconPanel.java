/*
 * Paints a transfer icon stretched to fill the panel and accepts drags and drops through a
 * DragListHandler and a DropTarget driven by a DragDropHandler; getHost gives the handlers the
 * owning TransferPanel2.
 */
package solmerio.browser.Components;

import java.awt.Graphics;
import java.awt.dnd.DropTarget;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

class TransferIconPanel
  extends JPanel
{
  private final TransferPanel2 host;
  
  TransferIconPanel(TransferPanel2 paramTransferPanel2)
  {
    this.host = paramTransferPanel2;
    setTransferHandler(new DragListHandler());
    

    setDropTarget(new DropTarget(this, new DragDropHandler(this)));
  }
  
  public TransferPanel2 getHost()
  {
    return this.host;
  }
  
  protected void paintComponent(Graphics paramGraphics)
  {
    super.paintComponent(paramGraphics);
    BufferedImage localBufferedImage = null;
    try {
      // The image is read from the system class path on every repaint; if the read fails the trace
      // is printed and the image stays null.
      localBufferedImage = ImageIO.read(ClassLoader.getSystemResource("solmerio/icons/Transfer.png"));
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    
    paramGraphics.drawImage(localBufferedImage, 0, 0, getWidth(), getHeight(), null);
  }
}
