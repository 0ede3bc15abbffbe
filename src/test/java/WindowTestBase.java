import org.junit.After;
import org.junit.Before;

// Opens the real window before each test and closes it after.
public abstract class WindowTestBase extends WindowDriver {
	/**
	 * A fresh window for each test; close also deletes any saved settings.
	 */
	protected TitanWaterworksWindow w;

	@Before
	public void openWindow() throws Exception {
		w = open();
	}

	@After
	public void closeWindow() throws Exception {
		close(w);
	}
}
