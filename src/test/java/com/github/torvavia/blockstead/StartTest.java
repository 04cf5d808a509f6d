package com.github.torvavia.blockstead;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startWritesConfigAndOpensDatabase() {
        TestServer server = new TestServer();
        List<String> out = server.run("");
        assertTrue(out.contains("[INFO] [Blockstead] Server currency through Vault: Economy"), String.join("\n", out));
        assertTrue(server.folder().resolve("plugins/Blockstead/config.yml").toFile().isFile());
        assertTrue(server.folder().resolve("plugins/Blockstead/data.db").toFile().isFile());
    }
}
