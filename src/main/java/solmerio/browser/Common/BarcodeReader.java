package solmerio.browser.Common;

import java.io.IOException;
import java.io.InputStream;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.JOptionPane;

/*
  This class provides access to the serial port to support barcode reading.

  To initialise the class, the port name (e.g. ttyS0) must be provided.

  Once initialised a call to read() will return a String that contains
  the barcode data.  This function times out after about 10 seconds to allow
  the user to ignore this feature if they tried to start it accidentally.
 */

public class BarcodeReader implements SerialPortEventListener
{
 private static String defaultPort = "ttyS0";
 /*
  Now we must specify the actual serial port to use.
  defaultPort should be something like: "ttyS0" or "COM1".
 */

 /*
  The CommPortIdentifier.getPortIdentifier(portName) method will actually
  locate our serial port, for us, from all the ports available on this machine.
 */
 private CommPortIdentifier portId;

 /*
  We will read input from the serial port using an InputStream.
 */
 private InputStream input;
 private SerialPort port;

 /*
  baudRate controls the speed of the serial communications.
 */
 private int baudRate;

 /*
  During the reading of data, data is appended to the buffer.
 */
 private StringBuffer buffer;

 /*
  dataReceived when true indicates that data has arrived.
 */
 private boolean dataReceived;

 /*
  portOK indicates if the port has been configured OK,
  e.g. it could not be found.
 */
 private boolean portOK;

/*
 Called on serial port events; reads the available data into the buffer
 when the event indicates that data is available.
*/
 @Override
 public void serialEvent( SerialPortEvent event )
 {
  /*
   SerialPortEvent has constants that define what kind
   of event it is. If it's a data available, as in this case.
  */
  if ( event.getEventType() != SerialPortEvent.DATA_AVAILABLE)
  {
   /*
    Nothing to do if this event does not indicate data is available.
   */
   return;
  }
  else
  {
  /*
    Firstly, determine the numbe of bytes available.
   */
   try
   {
    // Only the bytes counted as available when the event fired are read; later bytes come with
    // further events and are appended.
    int bytesAvail = input.available();
    int v;
    for(int i=0;i<bytesAvail;i++)
    {
      /*
     Read the bytes.
      */
     v = input.read();

     /*
      Ignore CR LF etc.
     */
     if(v>13)
     {
      // Bytes 0 to 13 (including tab, LF and CR) and the -1 end-of-stream value are dropped; each
      // kept byte becomes one char.
      buffer.append((char)v);
     }
    }
   }
   catch(IOException io)
   {
    //ignored; whatever was read so far is kept.
   }

   /*
Buffer ready to process by caller.
   */
   dataReceived=true;
  }
 }

 private void reportException(Exception e)
 {
  System.out.println("ERROR: Barcode: "+e.getMessage());
  javax.swing.JOptionPane.showMessageDialog(null,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
  // Both error helpers clear portOK, which skips every later setup step and makes read return
  // null.
  portOK=false;
 }

 private void showError(String s)
 {
  javax.swing.JOptionPane.showMessageDialog(null,s,"Error",JOptionPane.ERROR_MESSAGE);
  portOK=false;
 }

/*
 Initialise the serial port.  The port name is mandatory,
 eg. ttyS0 or COM1.
*/
 public BarcodeReader(String portName)
 {
  try
  {
   baudRate = Integer.valueOf(CenterPrefs.BAUDRATE).intValue();
  }
  catch(java.lang.NumberFormatException nfe)
  {
   reportException(nfe);
  }

  portOK=true;

  String osInfo = System.getProperty("os.name");
  System.out.println(" OS  = "+osInfo);

/*
  Get the port id.
*/
  try
  {
   portId = CommPortIdentifier.getPortIdentifier(portName);
  }
  catch(javax.comm.NoSuchPortException e)
  {
   // Each failure shows two dialogs: the short text here, then the exception message.
   showError("No such port");
   reportException(e);
  }

/*
  Open the port.  This will return a handle to a CommPort, not a SerialPort, but we can
  cast it to a SerialPort - we wont need to control hardware etc for this sort of port.
*/
  if(portOK)
  {
   try
   {
    // open waits up to 2000 ms for the port to be released; "BarcodeReader" is the owner name
    // reported to others asking for the port.
    port = (SerialPort)portId.open("BarcodeReader",2000);
   }
   catch (PortInUseException e)
   {
    showError("Port in use");
    reportException(e);
   }
  }

/*
  Get an InputStream to read data from the port.
*/
  if(portOK)
  {
   try
   {
    input = port.getInputStream();
   }
   catch(IOException e)
   {
    showError("IO Exception");
    reportException(e);
   }
  }

/*
  Set communications parameters.
*/
  if(portOK)
  {
   try
   {
    port.setSerialPortParams(baudRate,
                             SerialPort.DATABITS_8,
                             SerialPort.STOPBITS_1,
                             SerialPort.PARITY_NONE);
   }
   catch(UnsupportedCommOperationException e)
   {
    showError("Unsupported COMM operation");
    reportException(e);
   }
  }

/*
  Add an event listener.
*/
  if(portOK)
  {
   try
   {
    port.addEventListener(this);
   }
   catch(java.util.TooManyListenersException e)
   {
    showError("Too many listeners");
    reportException(e);
   }
  }

  if(portOK)
  {
/*
  Initialise the stringbuffer.
*/
   buffer = new StringBuffer();

   // Notification is switched on last, once buffer exists, so serialEvent never runs before there
   // is a buffer to append to.
   port.notifyOnDataAvailable(true);
  }
 }

/*
 Read data.
*/
 public String read()
 {
/*
  Re-initialise the buffer in case of previously read data.
*/
  buffer = new StringBuffer();

/*
  Reset dataReceived here and write to it in the eventHandler.
*/
  dataReceived = false;

/*
  We will handle a 10 second timeout here so that users can pretend
  they never tried this feature.
*/
  int timeout = 0;

/*
  If port setup failed, return null.
*/
  if(!portOK) { return null; }

/*
  Wait in short sleeps until data arrives or the timeout expires.
*/
  try
  {
   // Up to 50 polls of 200 ms give the roughly 10 second wait; on timeout the result is an empty
   // string, while null means setup failed.
   do
   {
    Thread.sleep(200);
    timeout++;
   }while(!dataReceived && timeout < 50);  // loop some number of times to allow data entry.

   /*
    Allow extra time for the rest of the data to arrive.
   */
   Thread.sleep(200); 
  }
  catch(InterruptedException ie)
  {
   //don't worry.
  }

/*
  Convert StringBuffer to a String and return it.
*/
  return new String(buffer);
 }

 public boolean isPortOK()
 {
  return portOK;
 }

 public void close()
 {
  // port is only closed when every setup step succeeded.
  if(portOK)
  {
   port.close();
  }
 }

 public static void main(String args[])
 {
  // Manual test: opens defaultPort and prints five scans before closing.
  BarcodeReader br = new BarcodeReader(defaultPort);

  for(int bc=0;bc<5;bc++)
  {
   System.out.println("Please scan a barcode ...");
   String s = br.read();
   System.out.println("barcode = "+s);
  }

  br.close();
 }
}
