// Stand-in for Brigadier: com.mojang.brigadier.suggestion.Suggestions, the tab completions for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {

    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }
}
