// Stand-in for the Paper API: io.papermc.paper.command.brigadier.MessageComponentSerializer, Adventure text as a Brigadier Message.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.Message;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.ComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class MessageComponentSerializer implements ComponentSerializer<Component, Component, Message> {

    private static final MessageComponentSerializer INSTANCE = new MessageComponentSerializer();

    /** A Message that keeps its component, so the sender gets the formatted text back. */
    private record ComponentMessage(Component component) implements Message {
        @Override
        public String getString() {
            return PlainTextComponentSerializer.plainText().serialize(component);
        }
    }

    private MessageComponentSerializer() {
    }

    public static MessageComponentSerializer message() {
        return INSTANCE;
    }

    @Override
    public Message serialize(Component component) {
        return new ComponentMessage(component);
    }

    @Override
    public Component deserialize(Message message) {
        return message instanceof ComponentMessage(Component component) ? component : Component.text(message.getString());
    }
}
