/*
 * Transfer handler that allows copy drags only from DragNDropJList components, handing the list
 * itself over as the Transferable; any other component gets no action and no data.
 */
package solmerio.browser.Components;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class DragListHandler extends TransferHandler implements DragSourceMotionListener
{

        public DragListHandler() { }
     
        /**
         * Drag motion is ignored.
         */
        public void dragMouseMoved(DragSourceDragEvent dsde) { }
        
        
       public Transferable createTransferable(JComponent comp)
       {
            // The list itself is the Transferable carrying its current selection
            if (comp instanceof DragNDropJList)
            {
                DragNDropJList list = (DragNDropJList)comp;
                return list;
            }
            return null;
        
        }
        
         public int getSourceActions(JComponent c)
         {
            if (c instanceof DragNDropJList)
              return  COPY;
            
                
            else return NONE;
        
        }

   
    
    }
