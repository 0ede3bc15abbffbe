/*
 * Holds the program's interface text for one language as a table of 90 strings, each reached
 * through a named index constant. loadLanguageFile reads the strings one per line from a stream
 * into the shared static table, using loadedLangStrs as both the count and the next slot to fill,
 * and reports success only when every slot is filled.
 */
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class TWWL{
	/**
	 * Language code of the default locale, such as "en", read once when the class loads.
	 */
	public static String LANGUAGE = Locale.getDefault().getLanguage();
	/**
	 * Indexes run from 0 to 89, so a new string needs a new constant and a higher count.
	 */
	public static final int LANG_STR_COUNT = 90,
	//A series of indexes for the language strings,
	//to allow referencing without hard coding numbers.
	ALPHA_NAME = 0,
	JUDGEMENT_NAME = 1,
	DESTINY_NAME = 2,
	LORE_NAME = 3,
	INTERFACE_NAME = 4,
	HYBRID_NAME = 5,
	GENESIS_NAME = 6,
	MIND_NAME = 7,
	OMEGA_NAME = 8,
	VITAE_NAME = 9,
	MADE_BY = 10,
	EULA_MISSING = 11,
	CLOSE = 12,
	HELP_MISSING = 13,
	FILE = 14,
	NEW_CHAR = 15,
	SEL_CHAR = 16,
	SAVE_CHAR = 17,
	SAVE_CHAR_AS = 18,
	NEW_DB = 19,
	OPEN_DB = 20,
	SAVE_DB = 21,
	SAVE_DB_AS = 22,
	EXIT = 23,
	OPTIONS = 24,
	HELP = 25,
	GETTING_STARTED = 26,
	ABOUT = 27,
	ABILITIES_CATEGORY_NAME = 28,
	NOT_ABILITY_ERROR = 29,
	SEL_TARGET_ABILITY = 30,
	SEL_REQUESTED_ABILITY = 31,
	LOAD_ERROR = 32,
	OBTAINED = 33,
	REMAINING = 34,
	TARGET_ABILITY_LABEL = 35,
	DESIRED_ABILITY_LABEL = 36,
	NOTHING = 37,
	FAILED_TO_LOAD_NODE = 38,
	CHOOSEONE = 39,
	SHARDS = 40,
	THREADS = 41,
	SPARE_SHARDS = 42,
	SHARDS_MIN_CRAFTING = 43,
	SPARE_SHARDS_MIN_CRAFTING = 44,
	SPARE_THREADS = 45,
	THREADS_MIN_CRAFTING = 46,
	SPARE_THREADS_MIN_CRAFTING = 47,
	FINAL_OBTAINED = 48,
	NAME_DUPLICATE = 49,
	NAME_ERROR = 50,
	SAVE_CHAR_PROMPT = 51,
	TEXT_FILES = 52,
	FAIL_SAVE_DB = 53,
	SAVE_DB_PROMPT = 54,
	FAIL_LOAD_DB = 55,
	CHAR_NAME_LABEL = 56,
	NEED_ONE_CHAR = 57,
	DEL_CHAR_PROMPT = 58,
	SEL_CHAR_TITLE = 59,
	SELECT = 60,
	CANCEL = 61,
	DELETE = 62,
	CLICK_ABILITY = 63,
	CLICK_TO_OBTAIN = 64,
	CLICK_TO_LOSE = 65,
	SHIFT_CLICK_TO_CRAFT = 66,
	BREAKDOWN = 67,
	STRAIGHT_SAVE = 68,
	EDIT = 69,
	PASTE = 70,
	INC_SHARD = 71,
	INC_THREAD = 72,
	NO_BREAKDOWN = 73,
	UPDATE_AVAILABLE = 74,
	UPDATE_PROMPT = 75,
	COMMON = 76,
	UNCOMMON = 77,
	RARE = 78,
	VERY_RARE = 79,
	FORCE_ALPHA = 80,
	FORCE_OTHER = 81,
	SHARE_ITEMS = 82,
	SHARE_ITEMS_PROMPT = 83,
	COPY_OBTAINED = 84,
	COPY_REMAINING = 85,
	CRAFT_COMMON = 86,
	CRAFT_UNCOMMON = 87,
	CRAFT_RARE = 88,
	CRAFT_VERY_RARE = 89;
	public static int loadedLangStrs = 0;
	public static String[] lStr = new String[LANG_STR_COUNT];
	//the language strings
	
	public static boolean loadLanguageFile(InputStream langFile){
		String lineIn = "";
		BufferedReader inStream = null;
		try{
			// InputStreamReader without a charset decodes with the platform default encoding.
			inStream = new BufferedReader(new InputStreamReader(langFile));
			for(;;){
				try{
					lineIn = inStream.readLine();
					// Reaching the end of the stream before 90 lines returns false, but the lines
					// already read stay in lStr.
					if(lineIn == null){
						inStream.close();
						return false;
					}
				}
				catch(Exception e){
					inStream.close();
					return false;
				}
				lStr[loadedLangStrs] = lineIn;
				loadedLangStrs++;
				// Stops after exactly LANG_STR_COUNT lines, so any further lines in the stream are
				// never read.
				if(loadedLangStrs == LANG_STR_COUNT){
					break;
				}
			}
			inStream.close();
		}
		catch(Exception e){
			try{
				if(inStream !=null){
					inStream.close();
				}
			}
			catch(Exception errnoClose){
			}
		}
		// Errors caught by the outer handler also end here, so the result depends only on how many
		// strings were stored.
		if(loadedLangStrs < LANG_STR_COUNT){
			return false;
		}
		return true;
	}
}
