/*
 * Starts the program with the system look and feel, then opens the main window.
 */
import javax.swing.UIManager;

public class TitanWaterworks{
	public static void main(String[] args){
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e){
		}
		TitanWaterworksWindow theProgram = new TitanWaterworksWindow();
	}
}
