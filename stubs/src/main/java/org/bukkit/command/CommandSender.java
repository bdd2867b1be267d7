// Stands in for the Paper API: who sends a command and receives the answers.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
