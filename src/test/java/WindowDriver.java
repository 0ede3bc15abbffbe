import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

// Drives the real window the way its menus, buttons and mouse listeners are driven.
public class WindowDriver {
	/**
	 * Lets edt bodies throw checked exceptions.
	 */
	public interface Action {
		void run() throws Exception;
	}

	/**
	 * Runs on the event thread and waits. Exceptions, runtime ones included, are rethrown as they
	 * are; an Error reaches the caller wrapped by invokeAndWait.
	 */
	public static void edt(Action a) throws Exception {
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	public static TitanWaterworksWindow open() throws Exception {
		final TitanWaterworksWindow[] w = new TitanWaterworksWindow[1];
		// MouseEvent's first use takes the X toolkit's lock; made on the EDT while the
		// pointer enters the new window, it can deadlock with the X event thread.
		Class.forName(MouseEvent.class.getName());
		// Swing components are built on the event thread.
		edt(() -> w[0] = new TitanWaterworksWindow());
		return w[0];
	}

	// Disposes the window and drops the settings it may have saved.
	public static void close(TitanWaterworksWindow w) throws Exception {
		edt(() -> w.dispose());
		new File(w.PROGRAM_DIRECTORY + TitanWaterworksWindow.TWW_CONFIG_FILE).delete();
	}

	/**
	 * Checks only each menu's own items, so an item inside a submenu is not found; the first exact
	 * text match wins.
	 */
	public static void menu(TitanWaterworksWindow w, String text) throws Exception {
		int i, j;

		for (i = 0; i < w.twwMenu.getMenuCount(); i++) {
			JMenu m = w.twwMenu.getMenu(i);
			for (j = 0; j < m.getItemCount(); j++) {
				JMenuItem item = m.getItem(j);
				if (item != null && item.getText().equals(text)) {
					// A modal dialog opened here blocks this call until it is answered, so answers
					// must be armed beforehand.
					edt(() -> item.doClick());
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	// Presses a button as a click with the given modifiers (e.g. ActionEvent.SHIFT_MASK) would.
	public static void press(JButton b, int modifiers) throws Exception {
		// Calls the listeners directly, because doClick cannot carry modifiers.
		edt(() -> {
			for (ActionListener l : b.getActionListeners()) {
				l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getText(), modifiers));
			}
		});
	}

	// A mouse press on the tree row showing name, with the button and modifiers given.
	public static void clickTree(TitanWaterworksWindow w, int slot, String name, int button, int modifiers) throws Exception {
		edt(() -> {
			JTree tree = w.itemTree[slot];
			int row;
			// Expanding raises getRowCount as it goes, so nested rows get expanded too.
			for (row = 0; row < tree.getRowCount(); row++) {
				tree.expandRow(row);
			}
			for (row = 0; row < tree.getRowCount(); row++) {
				TreePath p = tree.getPathForRow(row);
				if (p.getLastPathComponent().toString().equals(name)) {
					java.awt.Rectangle r = tree.getPathBounds(p);
					// Only a MOUSE_PRESSED is sent, 5 px into the row at mid-height, so the tree
					// must act on press.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
							modifiers, r.x + 5, r.y + r.height / 2, 1, false, button));
					return;
				}
			}
			throw new AssertionError("no tree row " + name);
		});
	}

	public static void click(TitanWaterworksWindow w, int slot, String name) throws Exception {
		clickTree(w, slot, name, MouseEvent.BUTTON1, 0);
	}

	// The Remaining list as shown: "count name" a row.
	public static List<String> remaining(TitanWaterworksWindow w, int slot) {
		// Uses the slot's own list, while obtained() reads list 0 when sharing is on.
		return rows(w.itemsRemaining[slot]);
	}

	public static List<String> obtained(TitanWaterworksWindow w, int slot) {
		return rows(w.miShare.getState() ? w.itemsObtained[0] : w.itemsObtained[slot]);
	}

	public static List<String> rows(ItemList l) {
		List<String> r = new ArrayList<String>();
		int i;

		// A null list gives an empty result.
		for (i = 0; l != null && i < l.length; i++) {
			r.add(l.itemCount[i] + " " + l.item[i]);
		}
		return r;
	}

	public static int spinner(javax.swing.JSpinner s) {
		return ((SpinnerNumberModel) s.getModel()).getNumber().intValue();
	}

	public static void setSpinner(javax.swing.JSpinner s, int value) throws Exception {
		edt(() -> s.setValue(value));
	}

	// Once a dialog shows (a JOptionPane one, or another), runs action on it from the event thread.
	// A modal dialog blocks its caller, so this is set up before the call that opens it.
	public static void onDialog(boolean optionPane, Consumer<JDialog> action) {
		Thread t = new Thread(() -> {
			// Gives up silently after 15 s. The first showing dialog of the right kind is taken,
			// one already open included.
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				for (Window win : Window.getWindows()) {
					if (win instanceof JDialog && win.isShowing()
							&& (find(win, JOptionPane.class) != null) == optionPane) {
						// invokeLater still runs while a modal dialog pumps events.
						SwingUtilities.invokeLater(() -> action.accept((JDialog) win));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so a dialog that never shows does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	// Picks the file in the next file chooser.
	public static void chooseFile(File f) {
		onDialog(false, d -> {
			JFileChooser fc = find(d, JFileChooser.class);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
	}

	// Answers the next JOptionPane with the button of that text; its message goes to message[0].
	public static void answer(String[] message, String buttonText) {
		onDialog(true, d -> {
			// getMessage returns Object, hence String.valueOf.
			message[0] = String.valueOf(find(d, JOptionPane.class).getMessage());
			button(d, buttonText).doClick();
		});
	}

	public static JButton button(Container c, String text) {
		for (Component k : all(c)) {
			if (k instanceof JButton && text.equals(((JButton) k).getText())) {
				return (JButton) k;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@SuppressWarnings("unchecked")
	public static <T> T find(Container c, Class<T> kind) {
		for (Component k : all(c)) {
			if (kind.isInstance(k)) {
				return (T) k;
			}
		}
		return null;
	}

	public static List<Component> all(Container c) {
		List<Component> r = new ArrayList<Component>();
		for (Component k : c.getComponents()) {
			r.add(k);
			if (k instanceof Container) {
				r.addAll(all((Container) k));
			}
		}
		return r;
	}
}
