// Stands in for the Paper API: the player; what it is sent is printed with its name.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {

    public Player() {
        super(20, 0);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(getCustomName() + " <- " + message);
    }
}
