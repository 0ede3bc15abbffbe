/*
 * Checks that the Getting Started and About menu items show the help and licence resources word
 * for word, in a dialog that its Close button shuts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.Test;

public class HelpAboutTest extends WindowTestBase {
	// Opens the dialog from its menu item, reads its text and closes it with its Close button.
	String dialogText(String menuItem) throws Exception {
		String[] text = new String[1];
		JDialog[] dialog = new JDialog[1];

		// The handler is set up first, because the dialog is modal and blocks the menu click.
		onDialog(false, d -> {
			dialog[0] = d;
			text[0] = find(d, JTextArea.class).getText();
			button(d, "Close").doClick();
		});
		menu(w, menuItem);
		assertFalse(dialog[0].isShowing());
		return text[0];
	}

	String file(String name) throws Exception {
		// The resources are read from /data/ on the classpath as UTF-8.
		return new String(getClass().getResourceAsStream("/data/" + name).readAllBytes(), "UTF-8");
	}

	@Test
	public void helpAndAboutShowTheirFiles() throws Exception {
		assertEquals(file("help_en.txt"), dialogText("Getting Started"));
		assertEquals(file("EULA_en.txt"), dialogText("About"));
	}
}
