package com.github.torvavia.blockstead.util;

import java.util.List;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * MiniMessage formatting with clickable links. Placeholders are passed as a
 * tag resolver, so inserted content is not parsed as MiniMessage.
 */
public final class TextFormat {

    /**
     * http(s) URLs in formatted text become clickable automatically; trailing
     * punctuation is not part of the link.
     */
    private static final Pattern URL =
            Pattern.compile("https?://[^\\s<>\"]+[^\\s<>\".,;:!?)]");

    /**
     * The config is built once and reused for every format call.
     */
    private static final TextReplacementConfig CLICKABLE_LINKS =
            TextReplacementConfig.builder()
                    .match(URL)
                    .replacement((match, builder) -> {
                        String url = match.group();
                        return Component.text(url)
                                .decorate(TextDecoration.UNDERLINED)
                                .clickEvent(ClickEvent.openUrl(url))
                                .hoverEvent(HoverEvent.showText(Component.text("\u2197 " + url)));
                    })
                    .build();

    private TextFormat() {
    }

    public static Component format(String miniMessage) {
        return format(miniMessage, TagResolver.empty());
    }

    public static Component format(String miniMessage, TagResolver placeholders) {
        // Links are found after deserializing, so they also match inside placeholder values.
        // Stripping RUN_COMMAND runs last, so it covers every click event present at that point.
        return withoutRunCommand(MiniMessage.miniMessage()
                .deserialize(miniMessage, placeholders)
                .replaceText(CLICKABLE_LINKS));
    }

    /**
     * Removes RUN_COMMAND click events from the component and all of its
     * children, so formatted text cannot make a reader run a command by clicking.
     */
    private static Component withoutRunCommand(Component component) {
        ClickEvent<?> click = component.clickEvent();
        // Only RUN_COMMAND is removed; other click actions, such as the OPEN_URL on links, stay.
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) {
            component = component.clickEvent(null);
        }
        List<Component> children = component.children();
        // The whole child tree is rebuilt recursively, and a leaf is returned as it is.
        return children.isEmpty()
                ? component
                : component.children(children.stream()
                        .map(TextFormat::withoutRunCommand)
                        .toList());
    }
}
