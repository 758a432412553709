package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import main.GameMidlet;
import main.GameScreen;

final class TextBoxCommand implements CommandListener {
	private InputField input;
	private final TextBox textBox;

	TextBoxCommand(InputField input, TextBox textBox) {
		this.input = input;
		this.textBox = textBox;
	}

	// Handle command action from TextBox
	// ----------------------------------------
	// - cmd: The command that was triggered
	// - displayable: The displayable item that triggered the command
	public final void commandAction(Command cmd, Displayable displayable) {
		if (cmd.getLabel().equals("OK")) {
			this.input.setText(this.textBox.getString());
		}

		GameCanvas.showCanvas(GameMidlet.midlet);
		GameScreen.instance.setFullScreenMode(true);
		this.input.submitted = true;
	}
}
