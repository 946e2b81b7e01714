import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MenuListener extends Canvas {

	// Instance variables ======================================================

	/** The application. */
	private final CSApp app;

	/** True for the menu opened from a running game. */
	private final boolean inGame;

	/** The display showing the menus. */
	private final Display display;

	/** The menu shown last. */
	private MenuCanvas menuCanvas;

	/** First line of that menu in MenuLoader.menuItems, -1 for the volume menu. */
	private int menuStart;

	// Constructor =============================================================

	/** Basic constructor. */
	public MenuListener(final CSApp app, final boolean inGame) {

		this.app     = app;
		this.inGame  = inGame;
		this.display = Display.getDisplay(app);

		super.setFullScreenMode(true);

	} // end constructor

	// Methods =================================================================

	/** Inherited Canvas method: shows the first menu. */
	protected final void showNotify() {

		// Menus and dialogs of the saved difficulty
		if (MenuLoader.menuItems == null) {
			MenuLoader.loadMenu();
			DialogLoader.load();
		} // end if

		showTopMenu();

	} // end method

	/** Inherited Canvas method. */
	public final void paint(final Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, super.getWidth(), super.getHeight());
	} // end method

	/** Called by MenuCanvas with the index of the selected item. */
	public final void onSelect(final int index) {

		int item = index;

		if (menuStart == MenuLoader.slotOffset1) {

			// In a game: Resume, then the main menu's items from Options on
			if (index == 0) {
				display.setCurrent(app.gameCanvas);
				return;
			} // end if
			item = index + 1;

		} else if (menuStart == MenuLoader.slotOffset4) {

			// Options: Sound, Difficulty, Volume, Back
			if (index == 0) {
				showMenu(MenuLoader.slotOffset2, MenuLoader.slotOffset3);
			} else if (index == 1) {
				showMenu(MenuLoader.slotOffset3, MenuLoader.slotOffset4);
			} else if (index == 2) {
				showMenu(-1, new MenuCanvas(0, 40,
						app.getClass().getResourceAsStream("/menu/volume.txt"), this));
			} else {
				showTopMenu();
			} // end if
			return;

		} else if (menuStart == MenuLoader.slotOffset2) {

			// Sound on, Sound off, Back
			if (index == 0) {
				app.enableSound();
			} else if (index == 1) {
				app.disableSound();
			} // end if
			showOptions();
			return;

		} else if (menuStart == MenuLoader.slotOffset3) {

			// Difficulty: reloads the menus and dialogs
			app.setDifficulty(index);
			showOptions();
			return;

		} else if (menuStart == -1) {

			app.setVolume(index);
			showOptions();
			return;

		} // end if

		// The main menu
		switch (item) {
			case 0:
				app.level = 1;
				app.startGame();
				break;
			case 1:
				app.doSaveGameState(false);
				app.startGame();
				break;
			case 2:
				showOptions();
				break;
			case 3:
				showText(MenuLoader.slotOffset5, MenuLoader.slotOffset9);
				break;
			case 4:
				showText(MenuLoader.slotOffset9, MenuLoader.menuItems.length);
				break;
			case 5:
				app.destroyApp(true);
				app.notifyDestroyed();
				break;
		} // end switch

	} // end method

	/** Called by TextScreen when it is left: back to the menu it came from. */
	public final void onTextScreenExit(final int scrollOffset) {
		display.setCurrent(menuCanvas);
	} // end method

	/** Shows the main menu, or the in-game one. */
	private void showTopMenu() {
		if (inGame) {
			showMenu(MenuLoader.slotOffset1, MenuLoader.slotOffset2);
		} else {
			showMenu(MenuLoader.initialSlot, MenuLoader.slotOffset1);
		} // end if
	} // end method

	/** Shows the options menu. */
	private void showOptions() {
		showMenu(MenuLoader.slotOffset4, MenuLoader.slotOffset5);
	} // end method

	/** Shows the menu of the given lines of MenuLoader.menuItems. */
	private void showMenu(final int from, final int to) {
		showMenu(from, new MenuCanvas(0, 40,
				MenuLoader.menuItems, from, to - from, this));
	} // end method

	/** Shows a menu under the title line, on a black background. */
	private void showMenu(final int from, final MenuCanvas canvas) {

		final Graphics g = canvas.getOffscreenGraphics();

		g.setColor(0x000000);
		g.fillRect(0, 0, super.getWidth(), super.getHeight());
		g.setColor(0xF8C810);
		g.drawString(MenuLoader.menuItems[0], super.getWidth() / 2, 10,
				Graphics.TOP | Graphics.HCENTER);

		canvas.enableCentering();
		this.menuStart  = from;
		this.menuCanvas = canvas;
		display.setCurrent(canvas);

	} // end method

	/** Shows the given lines of MenuLoader.menuItems as a text screen. */
	private void showText(final int from, final int to) {
		display.setCurrent(new TextScreen(8, 8,
				super.getWidth() - 16, super.getHeight() - 16,
				MenuLoader.menuItems, from, to - from, this));
	} // end method

} // end class
