/*
 * A page's commands in drawing order; getCommands returns the live list, so callers add commands
 * to it directly.
 */
package com.sylanix.apps.tamil.reader.data;

import java.util.ArrayList;
import java.util.List;

public class PageVO {
    private List<CommandVO> commands = new ArrayList<>();

    public List<CommandVO> getCommands() {
        return commands;
    }
}
