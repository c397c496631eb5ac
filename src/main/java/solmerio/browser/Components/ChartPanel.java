/*
 * Draws charts from series stored as text, and can print the chart or save it as a JPG. paint
 * picks one of three plots: with only the primary series it draws one polyline per entry against
 * point index; with both series in date mode it marks one small square per date and value pair;
 * otherwise it draws polylines from parallel strings of x and y numbers. Each plot parses the data
 * and scans it for extremes, widens margin and recomputes the bounds when a y label would not fit,
 * clears the area, draws, and finally labels the ticks through drawAxesRange. The bounds fields
 * hold 0 until computeBounds runs, and the plots call it only when margin grows, so callers call
 * computeBounds once the panel has its size.
 */
package solmerio.browser.Components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class ChartPanel extends JPanel implements Printable {

    private HistogramPanel host;
    /**
     * Pixel gap around the plot area, starting at 40. The plot methods only ever raise it to fit
     * the widest y label, and the raised value carries over to later paints.
     */
    private int margin = 40 ; 
    /**
     * plotWidth and plotHeight are the right and bottom edges of the axes, and innerWidth and
     * innerHeight are the drawable span between those edges and margin; computeBounds is the only
     * method that sets them.
     */
    private int plotWidth ;
    private int plotHeight ; 
    private int innerWidth ;
    private int innerHeight ; 
    /**
     * Holds Vectors whose first element is a number string for the single plot, date strings in
     * date mode, or x number strings in pair mode.
     */
    private Vector primarySeries ;
    /**
     * Null selects the single-series plot; otherwise it holds y number strings in pair mode or
     * value strings in date mode.
     */
    private Vector secondarySeries;
    /**
     * Selects the date plot, and also makes x tick labels start at the origin and print as days.
     */
    private boolean useDates ;
    /**
     * din parses incoming timestamps and dout formats the x tick labels.
     */
    private final SimpleDateFormat din = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat dout = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Ten colours, matching the modulus in nextColorIndex.
     */
    private final Color palette[] = {Color.blue,Color.black,Color.cyan,Color.gray,Color.green,Color.magenta,Color.orange,Color.pink,Color.red,Color.yellow};
    private String caption = "" ;
    private String title = ""; 
    
    
    public ChartPanel() 
    {
    }
    
    public ChartPanel(Vector v) 
    {
        primarySeries=v ;
        secondarySeries=null ;
        useDates = false ;
    }
    
    public ChartPanel(Vector v,Vector abscissa) 
    {
        primarySeries=v ;
        secondarySeries=abscissa ;
        useDates = false ;
    }
    
    public ChartPanel(Vector v,Vector abscissa,boolean dates) 
    {
        primarySeries=v ;
        secondarySeries=abscissa ;
        useDates = dates ;
    }
    
    public void computeBounds()
    {   
        // Passing null makes getSize allocate a new Dimension. For a 600 by 400 panel with margin
        // 40 this gives plotWidth 560, plotHeight 360, innerWidth 520 and innerHeight 320, so the
        // axes run from x 40 to 560 and from y 40 to 360.
        Dimension d = getSize(null);
        plotWidth = (int)d.getWidth() - margin;
        plotHeight = (int)d.getHeight() - margin ; 
        innerWidth =  plotWidth - margin ; 
        innerHeight = plotHeight - margin ;
    }
    
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        FontMetrics fontMetrics = g.getFontMetrics();
        
        g2.setPaint(Color.blue);
        
         
        // The else branches bind to the inner if: a null secondary series draws the single series,
        // and otherwise useDates chooses between the date plot and the pair plot.
        if (primarySeries!= null || secondarySeries!=null)
            if (secondarySeries==null)
                plotSeries(g2,primarySeries);
            else if (useDates)
                plotDateSeries(g2,primarySeries,secondarySeries);
            else
                plotSeriesPair(g2,primarySeries,secondarySeries);            
        
        g2.setPaint(Color.black);
        
        int h = fontMetrics.getHeight();
        int s = fontMetrics.stringWidth(caption);
        
        // The title sits near the top left. The caption is right-aligned 5 pixels in from
        // plotWidth+margin and drawn 5 pixels above plotHeight+margin, which are the panel's right
        // and bottom edges when the bounds match the current size.
        g2.drawString(title, margin/2, margin/2+h);
        g2.drawString(caption, plotWidth+margin-s -5, plotHeight+margin-5 );
        
    }
    
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException 
    {
        // The whole chart fits on one page, so index 0 is the only page.
        if (pageIndex >= 1) 
        {
            return Printable.NO_SUCH_PAGE;
        }
        
        double cHeight = pageFormat.getImageableHeight();
        double cWidth = pageFormat.getImageableWidth();
        
        double pHeight = this.getSize().height;
        // The smaller ratio scales the whole panel into the imageable area without distortion; for
        // example, a 600 by 400 panel on a 468 by 648 area scales by 0.78.
        double scale = Math.min(cWidth / this.getSize().width, cHeight / pHeight);
        
        Graphics2D g2 = (Graphics2D)g;
        // Translating first makes the scaled drawing start at the imageable corner rather than the
        // paper corner.
        g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2.scale(scale, scale);
        this.paint(g2);
        return Printable.PAGE_EXISTS;
    }    
    
    
    public void printChart() 
    {
        PrinterJob printJob =  PrinterJob.getPrinterJob();
        
        printJob.setPrintable(this);
        
        // Prints only if the user confirms the dialog; print failures are printed, not thrown.
        if (printJob.printDialog())
        {
            try 
            {
                printJob.print();
            } 
            catch (Exception e) { e.printStackTrace(); }
        }
    }
    
    public void saveAsImage()
    {
        // The image matches the panel's current size, so a panel with zero width or height makes
        // the BufferedImage constructor throw.
        BufferedImage capture = new BufferedImage(this.getSize().width, this.getSize().height,
        BufferedImage.TYPE_INT_RGB);
        Graphics2D g = capture.createGraphics();
        this.paint(g);
        
        JFileChooser jFileChooser1 = new JFileChooser();
        if(jFileChooser1.showSaveDialog(this)==JFileChooser.APPROVE_OPTION)
        {
           try
           {
                // The chosen path is used exactly as typed, with no extension added.
                ImageIO.write(capture,"JPG", new File(jFileChooser1.getSelectedFile().toString()));
                
           }
           catch (FileNotFoundException e) {
           System.out.println(e);
           }
           catch (IOException e) {
           System.out.println(e);
            }
        }
    }
    
    /**
     * Maps x from 0..xmax onto 0..furchetta pixels; for example, 2.5 of 10 over 320 pixels gives
     * 80.
     */
    private double scaleDouble(double x,double xmax,int furchetta)
    {
        return (x/xmax*furchetta) ;
    }
    
    /**
     * The cast makes the division floating point, so 5 of 10 over 520 gives 260 rather than the 0
     * of integer division, and a zero xmax yields NaN or Infinity rather than an exception.
     */
    private double scaleInt(int x,int xmax,int furchetta)
    {
        return ((double)x/xmax*furchetta) ;
    }
    
    private double scaleLong(long x,long xmax,int furchetta)
    {
        return ((double)x/xmax*furchetta) ;
    }
    
    
    /**
     * The parameter holds primarySeries despite its name. Each element is a Vector whose first
     * element is a space-separated string of numbers, and each such string becomes one line
     * plotted against point index.
     */
    private void plotSeries(Graphics2D g , Vector secondarySeries)
    {
        try
        {
            Vector v =new Vector() ;
            for (int i=0;i<secondarySeries.size();i++)
            {
                Vector w=new Vector();
                String s = (String) ((Vector)secondarySeries.elementAt(i)).elementAt(0) ; 
                // Whole entries that are null or read "null" are skipped, and so are "null"
                // tokens; skipping a token moves every later point one index to the left.
                if (s!=null && !s.equalsIgnoreCase("null"))
                {
                    StringTokenizer tok = new StringTokenizer(s," ");
                    String ss ; 
                    
                    double value=1 ;
                    while (tok.hasMoreTokens())
                    {
                        ss = tok.nextToken() ;
                        if (!ss.equals("null"))
                        w.add(new Double(ss) ); 
                    }
                    // Entries with no numbers are dropped, so Collections.max and min below never
                    // see an empty vector.
                    if (!w.isEmpty())
                    v.add(w) ; 
                }
            }
            
            
            // s2imax becomes the longest series length, which sets the x scale for every line.
            int s2imax=0 ;
            double s2max=Double.MIN_VALUE;
            double s2min=Double.MAX_VALUE;
            
            DecimalFormat dformat = new DecimalFormat ("0.00");
        
            FontMetrics fontMetrics = g.getFontMetrics();
            
            for (int i=0;i<v.size();i++)
            {
                double d = ((Double)Collections.max((Collection)v.get(i))).doubleValue();
                double m = ((Double)Collections.min((Collection)v.get(i))).doubleValue();
                int ii = (((Vector)v.get(i)).size());
                if (ii>s2imax) s2imax=ii;
                
                if (m<s2min) 
                {
                    s2min = m ;
                    // The label width is measured with a minus sign; when it exceeds margin,
                    // margin takes that width and the bounds are recomputed.
                    int w2 = fontMetrics.stringWidth("-"+dformat.format(s2min));
                    if (w2>margin) 
                    {
                        margin=w2 ;
                        computeBounds() ;
                    }
                
                }
                
                if (d>s2max) 
                {
                    s2max = d ;
                    int w2 = fontMetrics.stringWidth("-"+dformat.format(s2max));
                    if (w2>margin) 
                    {
                        margin=w2 ;
                        computeBounds() ;
                    }
                
                }
                
            }
            
            // Data with no negative values keeps the y axis starting at 0; only a negative minimum
            // moves the baseline down to it.
            double imin =0 ;
            
            if (s2min<0) imin=s2min ;
            
            g.setPaint(Color.white);
            // Clears the chart area to white before the axes and lines are drawn.
            g.fillRect(0,margin/2,plotWidth+2*margin,plotHeight+margin);
            g.setPaint(Color.black);
            
            g.drawLine(margin,plotHeight,plotWidth,plotHeight);
            g.drawLine(margin,plotHeight,margin,margin);
            
            int ii =0 ;
            for (int line=0;line<v.size();line++)
            {   
                g.setPaint(palette[ii]); 
            
             int c = ((Vector)v.get(line)).size() ;
             
                double oldx = margin;
            double oldy = margin;
            for (int i = 0; i < c; i++) 
            {
                if ((((Vector)v.get(line)).get(i))!=null)  
                {
                    // x is the index over the longest length, so s2imax 4, innerWidth 520 and
                    // margin 40 put points at 40, 170, 300 and 430. y is flipped so that larger
                    // values sit higher: with imin 0, s2max 8 and innerHeight 320, a value of 2
                    // lands at 40+320-80 = 280.
                    double x =  margin + scaleInt(i, s2imax, innerWidth);
                    double y = margin + innerHeight - scaleDouble((((Double)((Vector)v.get(line)).elementAt(i)).doubleValue()-imin), s2max-imin, innerHeight);
                    
                    Line2D lin = new Line2D.Double(oldx, oldy, x, y);
                    g.draw(lin);
                    oldx = x;
                    oldy = y;
                }
            }
            // Each line gets the next palette colour, wrapping after ten.
            ii = nextColorIndex(ii) ;
            }
        
            // The x axis spans indices 0 to s2imax and the y axis spans imin to s2max.
            drawAxes(g,s2imax,s2max,0,imin);
        
            
        }
        
        catch (NumberFormatException e)
        {
            // A token that is not a number ends the plot during parsing, before anything is drawn;
            // only the message is printed.
            System.out.println ("plotOneVector() : NumberFormatException "+e.getMessage());
        }
        
    }
        
    /**
     * primarySeries holds strings of x values and secondarySeries holds strings of y values at the
     * same index. Tokens are paired in order, and pairing stops at the end of the shorter string.
     */
    private void plotSeriesPair(Graphics2D g,Vector primarySeries, Vector secondarySeries)
    {
        
        try
        {
            Vector v =new Vector() ;
            Vector w =new Vector() ;
            for (int i=0;i<primarySeries.size();i++)
            {
                Vector v2=new Vector();
                Vector w2=new Vector();
                // Both vectors are read at the same index, so secondarySeries needs at least as
                // many elements as primarySeries.
                String s = (String) primarySeries.elementAt(i) ; 
                String t = (String) secondarySeries.elementAt(i) ; 
                if (s!=null && t!=null )
                {
                    StringTokenizer tok = new StringTokenizer(s," ");
                    StringTokenizer tok2 = new StringTokenizer(t," ");
                    String ss ; 
                    
                    int sz = tok.countTokens() ;
                    
                    while (tok.hasMoreTokens() && tok2.hasMoreTokens())
                    {
                        ss = tok.nextToken() ;
                        String ss2 = tok2.nextToken();
                        
                        // A pair is kept only when neither token is "null", and both parts are
                        // added together, so v2 and w2 always have the same length.
                        if (!ss.equals("null") && !ss2.equals("null"))
                        {
                            v2.add(new Double(ss) ); 
                        
                            w2.add(new Double(ss2) ); 
                        }
                    }
                    
                    if (!v2.isEmpty())
                    {
                    v.add(v2) ; 
                    w.add(w2) ; 
                    }
                }
            }
            
            
            double  s2max =Double.MIN_VALUE ;
            double s3max =Double.MIN_VALUE ;
            double  s2min =Double.MAX_VALUE ;
            double  s3min = Double.MAX_VALUE ;
            
            DecimalFormat dformat = new DecimalFormat ("0.00");
        
            FontMetrics fontMetrics = g.getFontMetrics();
            
            for (int i=0;i<v.size();i++)
            {
               double d = ((Double)Collections.max((Collection)w.get(i))).doubleValue();
               double c = ((Double)Collections.max((Collection)v.get(i))).doubleValue();
               double m = ((Double)Collections.min((Collection)w.get(i))).doubleValue();
               double mm = ((Double)Collections.min((Collection)v.get(i))).doubleValue();
            
                
                
                 // x extremes come from v and y extremes from w; only the y labels can widen the
                 // margin.
                 if (c>s3max) 
                      s3max = c ;
                 if (mm<s3min) 
                      s3min = mm ;
                
                
                if (d>s2max) 
                {
                    s2max = d ;
                    int w2 = fontMetrics.stringWidth("-"+dformat.format(s2max));
                    if (w2>margin) 
                    {
                        margin=w2 ;
                        computeBounds() ;
                    }
                
                }
                 if (m<s2min) 
                {
                    s2min = m ;
                    int w2 = fontMetrics.stringWidth("-"+dformat.format(s2min));
                    if (w2>margin) 
                    {
                        margin=w2 ;
                        computeBounds() ;
                    }
                
                }
            }
            
            double imin =0 ;
            
            if (s2min<0) imin=s2min ;
            
            double smin =0 ;
            
            // As with y, the x axis starts at 0 unless the smallest x is negative.
            if (s3min<0) smin=s3min ;
            g.setPaint(Color.white);
            g.fillRect(0,margin/2,plotWidth+2*margin,plotHeight+margin);
            
            g.setPaint(Color.black);
            g.drawLine(margin,plotHeight,plotWidth,plotHeight);
            g.drawLine(margin,plotHeight,margin,margin);
            
            int ii =0 ;
         
            for (int line=0;line<v.size();line++)
            {   
                 g.setPaint(palette[ii]);
                 int c = ((Vector)v.get(line)).size() ;
            
                double oldx = margin;
                double oldy = margin;
                for (int i = 0; i < c; i++) 
                {
                    if ((((Vector)v.get(line)).get(i))!=null && (((Vector)w.get(line)).get(i))!=null)  
                    {
                        // x scales against the span smin..s3max; for example, smin 0, s3max 50,
                        // innerWidth 520 and margin 40 put x 25 at 40+260 = 300.
                        double x =  margin + scaleDouble(((Double)((Vector)v.get(line)).elementAt(i)).doubleValue()-smin, s3max-smin, innerWidth);
                        double y = margin + innerHeight - scaleDouble((((Double)((Vector)w.get(line)).elementAt(i)).doubleValue()-imin), s2max-imin, innerHeight);
                    
                        Line2D lin = new Line2D.Double(oldx, oldy, x, y);
                        g.draw(lin);
                        oldx = x;
                        oldy = y;
                    }
                }
                ii = nextColorIndex(ii) ;
            }
            
            // Labels the x axis from smin to s3max and the y axis from imin to s2max.
            drawAxesRange(g,s3max,s2max,smin,imin);
        }
        
        catch (NumberFormatException e)
        {
            System.out.println ("plotTwoVectors() : NumberFormatException "+e.getMessage());
        }
        
        
    }
        
    /**
     * dates and values are parallel vectors of strings, with paint passing primarySeries as the
     * dates and secondarySeries as the values. Each pair becomes one small square at its time and
     * value.
     */
    private void plotDateSeries(Graphics2D g , Vector dates, Vector values)
    {
        
        Vector v =new Vector() ;
        Vector w =new Vector() ;
        for (int i=0;i<dates.size();i++)
        {
            String s = (String) dates.elementAt(i) ; 
            String t = (String) values.elementAt(i) ; 
            if (s!=null && t!=null )
            {
                    Date date = null;
                    try {

                        // The last two characters are cut off before parsing against din. A date
                        // that then fails to parse ends the method before anything is drawn.
                        date = din.parse(s.substring(0,s.length()-2));

                    } catch (ParseException ex) {
                        System.err.println (ex.getMessage());
                        return;
                    }
                    
                        // Times are kept as epoch milliseconds. A value that is not a number
                        // throws NumberFormatException here, and this method does not catch it.
                        v.addElement(new Long(date.getTime())) ; 
                        w.add(new Double(t) ); 
                   
                
            }
        }
            
        DecimalFormat dformat = new DecimalFormat ("0.00");
        
        FontMetrics fontMetrics = g.getFontMetrics();
            
            // With no usable pairs there is nothing to draw, and the max and min calls below would
            // throw on an empty vector.
            if (w.isEmpty()) return;
            double s2max = ((Double)Collections.max(w)).doubleValue();
            long s3max = ((Long)Collections.max(v)).longValue();
            double s2min = ((Double)Collections.min(w)).doubleValue();
            long s3min = ((Long)Collections.min(v)).longValue();
            
            // widen a single-date range by one day on each side
            if (s3max==s3min) {s3max+=60*60*24*1000;s3min-=60*60*24*1000;}
             
            
                 int w2 = fontMetrics.stringWidth("-"+dformat.format(s2max));
                    if (w2>margin) 
                    {
                        margin=w2 ;
                        computeBounds() ;
                    }
            
                    int w3 = fontMetrics.stringWidth("-"+dformat.format(s2min));
                    if (w3>margin) 
                    {
                        margin=w3 ;
                        computeBounds() ;
                    }
                
            double imin =0 ;
            
            if (s2min<0) imin=s2min ;
            
        
               // For times after the epoch smin stays 0, so the x term below reduces to (t -
               // s3min) over (s3max - s3min): s3min lands on the y axis and s3max lands at
               // margin+innerWidth.
               long smin =0 ;
            
            if (s3min<0) smin=s3min ;
            g.setPaint(Color.white);
            g.fillRect(0,margin/2,plotWidth+2*margin,plotHeight+margin);
            g.setPaint(Color.black);
            
            g.drawLine(margin,plotHeight,plotWidth,plotHeight);
                g.drawLine(margin,plotHeight,margin,margin);
            
            int ii =0 ;
            
            for (int line=0;line<v.size();line++)
            {   
                 g.setPaint(palette[ii]);
                // Draws one point per index, and the colour advances per point rather than per
                // series.
                if ((v.elementAt(line))!=null && (w.elementAt(line))!=null)  
                    {
                        double x =  margin + scaleLong(((Long)v.elementAt(line)).longValue()-smin-s3min, s3max-smin-s3min, innerWidth);
                        double y = margin + innerHeight - scaleDouble((((Double)w.elementAt(line)).doubleValue()-imin), s2max-imin, innerHeight);
                        
                        // Disegna una crocetta piu' a vista...
                        Line2D lin = new Line2D.Double(x-1, y-1, x+1, y-1);
                        g.draw(lin);
                        // Together with the line drawn above, these four one-pixel-offset lines
                        // outline a 2 by 2 pixel square around (x, y).
                        Line2D lin2 = new Line2D.Double(x-1, y+1, x+1, y+1);
                        g.draw(lin2);
                        Line2D lin3 = new Line2D.Double(x-1, y-1, x-1, y+1);

                        g.draw(lin3);
                        Line2D lin4 = new Line2D.Double(x+1, y-1, x+1, y+1);
                        g.draw(lin4);
                    }
                ii = nextColorIndex(ii) ;
            }
            
           // Passes s3min as the shift, so the date labels start at the earliest time, which
           // drawAxesRange shows from tick 0 in date mode.
           drawAxesRange(g,s3max,s2max,s3min,imin);
        
        
    }
    
    private int nextColorIndex(int ii)
    {
        // Advances and wraps at ten, so 9 becomes 0.
        ii=(++ii)%10;
        return ii ;
    }
    
    private void drawAxes(Graphics2D g2 ,int maxLength, double max, int shift, double min)     
    {
     // Widens the integer length and shift to double for drawAxesRange.
     drawAxesRange(g2,(double)maxLength, max, (double)shift, min);   
    }
    
    private void drawAxesRange(Graphics2D g2 ,double length, double max, double shift, double min)     
    {
        // dx reduces to innerWidth/10 and dy to innerHeight/10 pixels per tick, while ddx and ddy
        // are the matching data steps; for example, length 20 and shift 0 give ddx 2, so the ticks
        // read 2.00 to 20.00.
        double dx = scaleDouble((length -shift)/10,length-shift,innerWidth);
        double ddx = (length -shift)/10;
        double dy = scaleDouble((max-min)/10,max-min,innerHeight);
        double ddy = (max-min)/10;
        
        FontMetrics fontMetrics = g2.getFontMetrics();
        
        g2.setPaint(Color.black);   
        
        int h = fontMetrics.getHeight();
        
        DecimalFormat dformat = new DecimalFormat ("0.00");
        
        // Date mode also labels tick 0, the earliest time; numeric mode starts at tick 1.
        for (int i = useDates?0:1; i <= 10; i++) 
        {
            // Draw the X values and tick marks
             g2.draw(new Line2D.Double(margin + i*dx, plotHeight, margin +i*dx, plotHeight + 4));

             String dstring ;

             if (useDates==true)
            {
                 // The tick's data position is in epoch milliseconds here and is printed through
                 // dout as a day.
                 Date dd = new Date((long)(shift+ i * ddx));
             
                  dstring = dout.format(dd);
            
                 
            }
            else 
                   dstring = dformat.format(shift+ i * ddx );
            
            // get the width of the string
            int w = fontMetrics.stringWidth(dstring);
            
            // write the string and center under tick mark
            g2.drawString(dstring, (int)(margin +i*dx - w/2),  plotHeight + 4 + h);

 
            
            
        }
        
        // Walks from tick 9, just above the baseline, to tick 0 at the top. Tick i is labelled min
        // plus (10-i) steps, so the top reads max and the baseline itself gets no label; for
        // example, min 0 and max 8 give labels 0.80 up to 8.00.
        for (int i = 9; i >=0 ; i--) 
        {
            // Draw the Y values and tick marks, from the top down
            g2.draw(new Line2D.Double(margin, margin + i*dy, margin-4, margin + i*dy));

            
            String  dstring = dformat.format(((10-i)*ddy)+min);
            
            // get the width of the string
            int w = fontMetrics.stringWidth(dstring);
            
            // write the string right-aligned left of the tick mark
            g2.drawString(dstring, margin-4 -w, (int)(margin+i*dy+h/3));
            
            
            
        }
        
        
        
        
        
    }

    /**
     * Caption and title are stored for the next paint; neither setter triggers a repaint.
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    
}
