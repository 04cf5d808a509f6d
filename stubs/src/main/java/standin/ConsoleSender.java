// Stand-in for the Paper server's console as a command sender: every permission; what it is sent is printed as [console].
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;

final class ConsoleSender implements ConsoleCommandSender {

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    /** Every sendMessage variant of Audience ends here. */
    @Override
    public void sendMessage(Component message) {
        Server.printLines("[console]", message);
    }

    @Override
    public String toString() {
        return "ConsoleSender";
    }
}
