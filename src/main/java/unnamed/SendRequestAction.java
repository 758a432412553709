/*
 * Menu action that reads its input fields and sends one request packet with the command, parameter
 * and texts, then closes the popup.
 */
package unnamed;

import java.util.Vector;

final class SendRequestAction implements Action {
	private byte command;
	private byte param;
	private InputField[] args;

	public SendRequestAction(GameNetworkHandler parent, byte command, byte param, InputField[] args, Vector menu, String text, boolean flag) {
		this.command = command;
		this.param = param;
		this.args = args;
	}

	public final void run() {
		String[] texts = null;
		if(this.args != null) {
			texts = new String[this.args.length];

			for(int index = 0; index < texts.length; ++index) {
				texts[index] = this.args[index].getText();
			}
		}

		PacketSender sender = PacketSender.getInstance();

		try {
			DataPacket packet;
			(packet = new DataPacket((byte)-79)).getDataOut().writeByte(this.command);
			packet.getDataOut().writeByte(this.param);
			if(texts != null) {
				for(int index = 0; index < texts.length; ++index) {
					packet.getDataOut().writeUTF(texts[index]);
				}
			}

			sender.connection.process(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The inventory screen rebuilds its menu in place; any other scene loses its overlay.
		if(main.GameScreen.subScene == InventoryScreen.getInstance()) {
			InventoryScreen.getInstance().rebuildMenu();
		} else {
			main.GameScreen.overlay = null;
		}

		main.GameScreen.popup = null;
	}
}
