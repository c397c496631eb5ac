/*
 * Prints a JTable over as many pages as its rows need, and shrinks it to the page width when it is
 * wider. The printing system calls print once per page index. Each call recomputes the layout from
 * the current font and page format, paints only that page's slice of rows below the column header,
 * and writes a page number at the bottom. Returning NO_SUCH_PAGE past the last slice tells the
 * printer job to stop.
 */
package solmerio.browser.Components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class PrintableTable extends JTable implements Printable {

    private ArrayList extraRows;

    public PrintableTable(TableModel model)
    {
        super(model);
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
        throws PrinterException {

        PrintableTable ptable = this;
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(Color.black);

        // The font height is reserved as a strip under the table area for the page number, and the
        // descent keeps that text's baseline inside the strip.
        int fontHeight=g2d.getFontMetrics().getHeight();
        int fontDesent=g2d.getFontMetrics().getDescent();

        //leave room for page number
        double pageHeight = pageFormat.getImageableHeight()-fontHeight;
        double pageWidth = pageFormat.getImageableWidth();
        double tableWidth = ptable.getColumnModel().getTotalColumnWidth();
        double scale = 1;
        // Scaling only ever shrinks: a table 900 units wide on a 450-unit page gets scale 0.5,
        // while a narrower table prints at full size.
        if ( tableWidth >= pageWidth) {
            scale =  pageWidth / tableWidth;
        }

        double headerHeightOnPage =
                  ptable.getTableHeader().getHeight()*scale;
        double tableWidthOnPage = tableWidth*scale;

        double oneRowHeight = (ptable.getRowHeight() +
                                      ptable.getRowMargin())*scale;
        // Only whole rows fit on a page: with 700 units of height, a 20-unit header and 18-unit
        // rows, (700-20)/18 = 37.7 gives 37 rows.
        int numRowsOnAPage =
                  (int)((pageHeight-headerHeightOnPage)/oneRowHeight);
        double pageHeightForTable = oneRowHeight*numRowsOnAPage;

        // Continuing that example, 100 rows at 37 per page give ceil(2.7) = 3 pages, indices 0 to
        // 2.
        int totalNumPages = (int)Math.ceil(((double)ptable.getRowCount())/
                                           numRowsOnAPage);
        if(pageIndex >= totalNumPages)
        {
            return NO_SUCH_PAGE;
        }

        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

       g2d.drawString("Page: "+(pageIndex+1), (int)pageWidth/2-35,
                       (int)(pageHeight+fontHeight-fontDesent));//bottom center

        g2d.translate(0f,headerHeightOnPage);
        // Shifting up by the height of the earlier pages puts this page's first row just under the
        // header, so the clip below starts at y = pageHeightForTable*pageIndex in these shifted
        // coordinates.
        g2d.translate(0f,-pageIndex*pageHeightForTable);

        //If this piece of the table is smaller than the size available,
        //clip to the appropriate bounds.
        if (pageIndex + 1 == totalNumPages)
        {
            // Counts the rows printed on earlier pages; in the example the last page follows 74
            // rows, so the clip covers the remaining 26.
            int lastRowPrinted = numRowsOnAPage * pageIndex;
            int numRowsLeft = ptable.getRowCount() - lastRowPrinted;
            g2d.setClip(0,
                        (int)(pageHeightForTable*pageIndex),
                        (int) Math.ceil(tableWidthOnPage),
                        (int) Math.ceil(oneRowHeight * numRowsLeft));
        }
        //else clip to the entire area available.
        else{
            g2d.setClip(0,
                        (int)(pageHeightForTable*pageIndex),
                        (int) Math.ceil(tableWidthOnPage),
                        (int) Math.ceil(pageHeightForTable));
        }

        g2d.scale(scale,scale);

        ptable.paint(g2d);
        // Undoes the scale and both translations so that the header is clipped and painted at the
        // top of the page area, then reapplies the scale for it.
        g2d.scale(1/scale,1/scale);
        g2d.translate(0f,pageIndex*pageHeightForTable);
        g2d.translate(0f,-headerHeightOnPage);
        g2d.setClip(0,0,
                    (int)Math.ceil(tableWidthOnPage),
                    (int)Math.ceil(headerHeightOnPage));
        g2d.scale(scale,scale);
         ptable.getTableHeader().paint(g2d); //paint header on  top of table
        return Printable.PAGE_EXISTS;

    }
}
