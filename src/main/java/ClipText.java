/*
 * Reads and replaces the system clipboard's plain text through the AWT toolkit. Reading returns an
 * empty string on any failure, including clipboard contents that are not text.
 */
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

public class ClipText {
	// The system clipboard's text, "" when it holds no text.
	public String getText() {
		try {
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return "";
		}
	}

	public void setText(String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}
}
