/*
 * Stand-in for the host (the Hytale server), not the host itself: a command with sub-commands and
 * required arguments.
 */
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class CommandBase {
    private final String name;
    private final String description;
    private final Map<String, CommandBase> subCommands = new LinkedHashMap<>();
    private final List<RequiredArg<?>> requiredArgs = new ArrayList<>();

    protected CommandBase(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public void addSubCommand(CommandBase command) {
        this.subCommands.put(command.name, command);
    }

    public <T> RequiredArg<T> withRequiredArg(String name, String description, ArgumentType<T> type) {
        RequiredArg<T> arg = new RequiredArg<>(name, type);
        this.requiredArgs.add(arg);
        return arg;
    }

    protected abstract void executeSync(CommandContext ctx);

    /**
     * Hands the words after this command's path to the sub-command the first one names, or else
     * reads them as this command's required arguments, in declared order, and runs it. A wrong
     * count of words gives the sender a usage line and runs nothing.
     */
    public void run(CommandContext ctx, String path, List<String> words) {
        CommandBase sub = words.isEmpty() ? null : this.subCommands.get(words.get(0).toLowerCase(Locale.ROOT));
        if (sub != null) {
            sub.run(ctx, path + " " + sub.name, words.subList(1, words.size()));
            return;
        }
        if (words.size() != this.requiredArgs.size()) {
            StringBuilder usage = new StringBuilder("Usage: " + path);
            for (RequiredArg<?> arg : this.requiredArgs) {
                usage.append(" <").append(arg.getName()).append(">");
            }
            ctx.sendMessage(Message.raw(usage.toString()));
            return;
        }
        for (int i = 0; i < words.size(); ++i) {
            RequiredArg<?> arg = this.requiredArgs.get(i);
            ctx.setArgument(arg, arg.getType().parse(words.get(i)));
        }
        this.executeSync(ctx);
    }
}
