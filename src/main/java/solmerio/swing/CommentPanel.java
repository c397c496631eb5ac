/*
 * Collects the sent time, received time and a free-text comment for a record, laid out as two
 * stacked rows with VerticalFlowLayout. The sent field is prefilled with the local time at
 * construction and the other two start empty; callers read or overwrite all three through plain
 * getters and setters. Two comment getters exist: one returns the typed text, the other that text
 * after GlobalSettings.escapeQuotes.
 */
package solmerio.swing;

import com.borland.jbcl.layout.VerticalFlowLayout;

import solmerio.browser.Common.GlobalSettings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class CommentPanel extends JPanel{

	Border border;
	TitledBorder titledBorder;
	TitledBorder outerTitledBorder;
	JPanel wrapperPanel = new JPanel();
	JPanel spacerPanel = new JPanel();
	JLabel receivedLabel = new JLabel();
	JTextField receivedField = new JTextField(20);
	JPanel bottomPanel = new JPanel();
	JScrollPane scrollPane = new JScrollPane();
	JTextField commentField = new JTextField(30);
	JLabel commentLabel = new JLabel();
	JLabel sentLabel = new JLabel();
	JTextField sentField = new JTextField(20);
	BorderLayout mainLayout = new BorderLayout();
	BorderLayout innerLayout = new BorderLayout();
	BorderLayout outerLayout = new BorderLayout();
	GridLayout gridLayout = new GridLayout();
	
	public String getSent() { return sentField.getText(); }
	public void disableReceived() {
		receivedField.setEnabled(false);
	}
	/**
	 * Only the sent field is toggled; the received field has its own disableReceived, and the
	 * comment field is never disabled here.
	 */
	public void setEnabled(boolean state) {
		sentField.setEnabled(state);
	}
	/**
	 * Returns the comment passed through GlobalSettings.escapeQuotes, whereas getComment returns
	 * the typed text unchanged.
	 */
	public String getEncodedComment() {
		return GlobalSettings.escapeQuotes(commentField.getText()); 
	}
	public String getComment() {
		return commentField.getText(); 
	}
	
	public void setComment(String comment) {
		commentField.setText(comment); 
	}
	
	/**
	 * This also wipes the construction-time timestamp in the sent field, so a caller that wants a
	 * time back must call setSent.
	 */
	public void clearTypeSelection() {
		sentField.setText("");
		receivedField.setText("");
		commentField.setText("");
	}
	
	public String getReceived() { return receivedField.getText(); }
	public void setSent(String sent) { sentField.setText(sent); }
	public void setReceived(String received) { receivedField.setText(received); }

    //Construct the panel
    public CommentPanel() {
        try  {
            buildUi();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //Component initialization
    private void buildUi() throws Exception  {

        receivedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        receivedLabel.setText("Received on:");
        commentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        commentLabel.setText("Comment:");
        sentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sentLabel.setText("Sent on:");
        
        sentField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSentEntered(e);
            }
        });
        // Each row panel keeps its default flow layout, and the vertical flow stacks the
        // sent/received row above the comment row.
        this.setLayout(new VerticalFlowLayout());
        JPanel panel1 = new JPanel();
        JPanel panel2 = new JPanel();
        panel1.add(sentLabel);
        panel1.add(sentField);
        panel1.add(receivedLabel);
        panel1.add(receivedField);
        panel2.add(commentLabel);
        panel2.add(commentField);
        this.add(panel1);
        this.add(panel2);

        // The quoted T puts a literal T between date and time, giving yyyy-MM-ddTHH:mm:ss with no
        // zone, taken in the default time zone when the panel is built rather than when it is
        // shown.
        SimpleDateFormat crtSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date crtDate = new Date();
        String now = crtSdf.format(crtDate);
        sentField.setText(now);
    }

    void onSentEntered(ActionEvent e) {
    }
}
