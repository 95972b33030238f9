package com.bk.bkups;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class registers the /bkup and /bk commands and the server hooks for auto, exit, reminder
 * and restore handling. Backups are zips in the Manual, Auto and Exit subfolders, and removed ones
 * go to trash. All counters run on the server tick, at 1200 ticks per minute.
 */
public class BkupsMod implements ModInitializer {
    // Basic logger where if anything goes wrong, I can see what happened -_-"
    public static final Logger LOGGER = LoggerFactory.getLogger("bkups");
    
    // The backup file to restore once the server stops
    public static File fileToRestore = null;
    // Where the restored world gets extracted
    public static File targetLocation = null; 
    
    // My configuration that holds all the settings I change
    public static ModConfig config; 
    
    // Counter for auto backup ticks (so I don't need to check time every tick)
    private int ticks = 0;
    // Counter for how often I check if trash needs cleaning (not every tick)
    private int trashCheckTicks = 0; 

    // Tracks how long server has been running (used for exit backup minimum and reminders)
    private int sessionTicks = 0;
    // Marks if I made a backup during this session (used for reminder feature)
    private boolean backupMadeThisSession = false;
    // Stores when I last sent a reminder so I don't spam the player
    private int lastReminderTick = 0;

    // to prevent more than 1 backup getting taken at once
    private final AtomicBoolean backupRunning = new AtomicBoolean(false);

    // The entry point of my system where everything starts
    @Override
    public void onInitialize() {
        // I load my config file so all my settings are ready to use
        config = ModConfig.load(); 

        // When the server starts I reset all my counters so nothing carries over
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // These fields belong to the mod object, not the server, so values left from an
            // earlier run in the same process are reset here. That includes a pending restore and
            // a backupRunning flag left set by a stop that cut a backup short.
            sessionTicks = 0;
            ticks = 0;
            trashCheckTicks = 0;
            lastReminderTick = 0;
            fileToRestore = null;
            targetLocation = null;
            backupMadeThisSession = false;
            backupRunning.set(false);
        });

        // When the server stops, if I have a pending restore I do it here
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Only do stuff if I actually created a restore request
            if (fileToRestore != null && targetLocation != null) {
                // This runs only after the server has stopped, so the world files are no longer
                // being written while the zip is extracted over them. Both fileToRestore and
                // targetLocation must be set.
                try {
                    // Log what I'm doing so I can debug later if there are problems
                    LOGGER.info("[Bkups] Restoring backup...");
                    // I extract the zip into the world folder overwriting everything
                    ZipUtils.unzip(fileToRestore.toPath(), targetLocation.toPath());
                    // I fix the folder structure after extracting
                    ZipUtils.fixWorldFolderStructure(targetLocation.toPath());
                    
                    // I delete the session.lock so the game doesn't complain about being in use
                    File lock = new File(targetLocation, "session.lock");
                    if (lock.exists()) lock.delete();
                    
                    LOGGER.info("[Bkups] Restored to: " + targetLocation.getName());
                } catch (Exception e) {
                    // If anything fails I log it so I can see the error
                    LOGGER.error("[Bkups] Critical error during restore", e);
                } finally {
                    // I reset these so I don't accidentally restore again
                    fileToRestore = null;
                    // Both fields are cleared even when the restore fails, so a broken restore is
                    // never retried at the next stop.
                    targetLocation = null;
                }
            }
        });

        // I register all my commands so players can use /bkup and /bk
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            
            // This is the main /bkup command that has all the advanced features
            dispatcher.register(class_2170.method_9247("bkup")
                // Only admins can use this command (protects my backups from regular players -_-)
                .requires(this::hasAdminPermission)
                // /bkup help shows all available commands
                .then(class_2170.method_9247("help").executes(context -> {
                    showHelp(context.getSource(), null);
                    return 1;
                }).then(class_2170.method_9244("command", StringArgumentType.word())
                    // I suggest the help topics so it's easy to find what you need
                    .suggests(SUGGEST_HELP)
                    .executes(context -> {
                        // Any word is accepted here, not only the suggested ones. Unknown words go
                        // to the detail branch of showHelp.
                        showHelp(context.getSource(), StringArgumentType.getString(context, "command"));
                        return 1;
                    })
                ))
                // /bkup auto sets up automatic backups
                .then(class_2170.method_9247("auto")
                    .then(class_2170.method_9247("on")
                        .executes(context -> {
                            // Turns auto backups on with the default of 60 minutes
                            config.autoEnabled = true;
                            // Plain "on" always sets the interval back to 60 minutes, replacing
                            // any custom value.
                            config.backupIntervalMinutes = 60;
                            config.save();
                            context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.enabled", 60)), false);
                            return 1;
                        })
                        // This lets you set a custom interval like /bkup auto on 30
                        .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1))
                            .executes(context -> {
                                // integer(1) rejects 0 and negatives before this runs, so the
                                // interval is at least 1 minute (1200 ticks).
                                config.backupIntervalMinutes = IntegerArgumentType.getInteger(context, "minutes");
                                config.autoEnabled = true;
                                config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.enabled", config.backupIntervalMinutes)), false);
                                return 1;
                            })
                        )
                    )
                    // /bkup auto off disables automatic backups
                    .then(class_2170.method_9247("off")
                        .executes(context -> {
                            config.autoEnabled = false;
                            config.save();
                            context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.disabled")), false);
                            return 1;
                        })
                    )
                )
                // /bkup storage sets how much space backups can use
                .then(class_2170.method_9247("storage")
                    // You can set it in GB (like /bkup storage 50 gb)
                    .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9253(new String[]{"gb", "backups"}, builder))
                            .executes(context -> {
                                // Example: "50 gb" keeps the non-[Fav] zips in Manual, Auto and
                                // Exit at or below 53,687,091,200 bytes. "20 backups" keeps at
                                // most 20 such files.
                                int val = IntegerArgumentType.getInteger(context, "amount");
                                // The type is lowercased before the check, so "GB" is accepted and
                                // stored as "gb".
                                String type = StringArgumentType.getString(context, "type").toLowerCase();
                                
                                // I validate the type so people don't type random stuff
                                if (!type.equals("gb") && !type.equals("backups")) {
                                    context.getSource().method_9213(class_2561.method_43471("text.bkups.error.invalid_type"));
                                    return 0;
                                }

                                // I save the storage limit so the mod knows when to delete old backups
                                config.storageLimit = val;
                                config.storageType = type;
                                config.save();
                                
                                if (type.equals("gb")) {
                                    context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.storage_set_gb", val)), false);
                                } else {
                                    context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.storage_set_count", val)), false);
                                }
                                
                                // I trigger cleanup right away so if you reduce the limit it deletes extra files immediately
                                checkAndCleanStorage(context.getSource().method_9211());
                                return 1;
                            })
                        )
                    )
                )
                // /bkup status shows you current settings and backup info
                .then(class_2170.method_9247("status")
                    .executes(context -> {
                        showStatus(context.getSource());
                        return 1;
                    })
                )
                // /bkup delete removes a backup file
                .then(class_2170.method_9247("delete")
                    // I suggest the actual backups so you can click to delete
                    .then(class_2170.method_9244("file_path", StringArgumentType.greedyString())
                        .suggests(SUGGEST_BACKUPS)
                        .executes(context -> {
                            // The argument is a greedy string, so names with spaces work. The
                            // quotes added by the suggestions are stripped in executeDelete.
                            executeDelete(context.getSource(), StringArgumentType.getString(context, "file_path"));
                            return 1;
                        })
                    )
                )
                // /bkup advanced has all the extra features I added
                .then(class_2170.method_9247("advanced")
                    .requires(this::hasAdminPermission)
                    // /bkup advanced admin sets who else can use the mod
                    .then(class_2170.method_9247("admin")
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(ctx.getSource().method_9262(), builder))
                            .executes(ctx -> {
                                String targetName = StringArgumentType.getString(ctx, "player");
                                MinecraftServer server = ctx.getSource().method_9211();

                                // I block anyone from editing the server owner's admin status
                                if (server.method_3724()) {
                                    // This applies only where method_3724 holds. The owner name
                                    // from method_43824 is matched ignoring case, so "host" and
                                    // "HOST" are both refused.
                                    GameProfile hostProfile = server.method_43824();
                                    if (hostProfile != null && targetName.equalsIgnoreCase(hostProfile.getName())) {
                                        ctx.getSource().method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.owner_protected").method_27692(class_124.field_1061)));
                                        return 0;
                                    }
                                }

                                // config.admins.contains matches exact case, so names that differ
                                // only in case count as different entries here, unlike the owner
                                // check.
                                if (config.admins.contains(targetName)) {
                                    ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.admin.already", targetName)), false);
                                } else {
                                    // I add them to the admin list and sync their commands
                                    config.admins.add(targetName);
                                    config.save();
                                    ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.admin.added", targetName)), true);
                                    
                                    // Only an online player gets the notice and the command
                                    // refresh. For everyone else the list change takes effect
                                    // through hasAdminPermission.
                                    class_3222 target = server.method_3760().method_14566(targetName);
                                    if (target != null) {
                                        target.method_43496(getPrefix().method_10852(class_2561.method_43471("text.bkups.notify.granted")));
                                        ctx.getSource().method_9211().method_3734().method_9241(target);
                                    }
                                }
                                return 1;
                            })
                        )
                    )
                    // /bkup advanced unadmin removes someone from the allowed list
                    .then(class_2170.method_9247("unadmin")
                        .then(class_2170.method_9244("player", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(config.admins, builder))
                            .executes(ctx -> {
                                String targetName = StringArgumentType.getString(ctx, "player");
                                MinecraftServer server = ctx.getSource().method_9211();

                                // I make sure the owner can't lose their own access
                                if (server.method_3724()) {
                                    GameProfile hostProfile = server.method_43824();
                                    if (hostProfile != null && targetName.equalsIgnoreCase(hostProfile.getName())) {
                                        ctx.getSource().method_9213(getPrefix().method_10852(class_2561.method_43471("text.bkups.error.owner_protected").method_27692(class_124.field_1061)));
                                        return 0;
                                    }
                                }

                                // Removing a name does not take away access from operator level 4
                                // or from being the owner. Those checks in hasAdminPermission
                                // still pass.
                                if (config.admins.contains(targetName)) {
                                    config.admins.remove(targetName);
                                    config.save();
                                    ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.admin.removed", targetName)), true);
                                    
                                    class_3222 target = server.method_3760().method_14566(targetName);
                                    if (target != null) {
                                        target.method_43496(getPrefix().method_10852(class_2561.method_43471("text.bkups.notify.revoked")));
                                        ctx.getSource().method_9211().method_3734().method_9241(target);
                                    }
                                } else {
                                    // This returns 1 even when the name wasn't listed. Only the
                                    // owner refusal returns 0.
                                    ctx.getSource().method_9213(getPrefix().method_10852(class_2561.method_43469("text.bkups.admin.not_found", targetName).method_27692(class_124.field_1061)));
                                }
                                return 1;
                            })
                        )
                    )
                    // /bkup advanced exit controls the exit backup feature
                    .then(class_2170.method_9247("exit")
                        .then(class_2170.method_9247("on")
                            .executes(context -> {
                                // I set minExitMinutes to 0 so it backs up every time I stop the server
                                config.exitEnabled = true;
                                // With 0 minutes, the stop check sessionTicks >= 0 always passes,
                                // so every stop makes an exit backup.
                                config.minExitMinutes = 0;
                                config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.exit_on_always")), false);
                                return 1;
                            })
                            .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1))
                                .executes(context -> {
                                    // Example: 30 minutes needs 36,000 ticks of uptime before a
                                    // stop makes an exit backup.
                                    config.minExitMinutes = IntegerArgumentType.getInteger(context, "minutes");
                                    config.exitEnabled = true;
                                    config.save();
                                    context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.exit_on_min", config.minExitMinutes)), false);
                                    return 1;
                                })
                            )
                        )
                        .then(class_2170.method_9247("off")
                            .executes(context -> {
                                config.exitEnabled = false;
                                config.save();
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.exit_off")), false);
                                return 1;
                            })
                        )
                    )
                    // /bkup advanced trash manages the recycle bin for deleted backups
                    .then(class_2170.method_9247("trash")
                         .then(class_2170.method_9247("on")
                            // Turns trash on with the current limits
                            .executes(ctx -> {
                                // This keeps the current trashLimit and trashType.
                                config.trashEnabled = true;
                                config.save();
                                ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.trash.on_default")), false);
                                return 1;
                            })
                            // /bkup advanced trash on 24 hours will delete files older than 24 hours
                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                .then(class_2170.method_9247("hours")
                                    .executes(ctx -> {
                                        // Example: 24 hours deletes trash zips stamped more than
                                        // 86,400,000 ms ago, at the next check.
                                        int val = IntegerArgumentType.getInteger(ctx, "amount");
                                        config.trashEnabled = true;
                                        config.trashLimit = val;
                                        config.trashType = "hours";
                                        config.save();
                                        ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.set_hours", val)), false);
                                        // I run cleanup immediately so old trash gets deleted right away
                                        checkAndCleanTrash(ctx.getSource().method_9211());
                                        return 1;
                                    })
                                )
                                .then(class_2170.method_9247("backups")
                                    .executes(ctx -> {
                                        int val = IntegerArgumentType.getInteger(ctx, "amount");
                                        config.trashEnabled = true;
                                        config.trashLimit = val;
                                        config.trashType = "backups";
                                        config.save();
                                        ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.set_backups_batch", val)), false);
                                        checkAndCleanTrash(ctx.getSource().method_9211());
                                        return 1;
                                    })
                                    // /bkup advanced trash on 20 backups accumulated will keep only 20 newest trash files and delete others
                                    .then(class_2170.method_9247("accumulated")
                                        .executes(ctx -> {
                                            int val = IntegerArgumentType.getInteger(ctx, "amount");
                                            config.trashEnabled = true;
                                            config.trashLimit = val;
                                            config.trashType = "backups_accumulated";
                                            config.save();
                                            ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.set_backups_accumulated", val)), false);
                                            checkAndCleanTrash(ctx.getSource().method_9211());
                                            return 1;
                                        })
                                    )
                                )
                            )
                        )
                        .then(class_2170.method_9247("off")
                            .executes(ctx -> {
                                config.trashEnabled = false;
                                config.save();
                                ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.trash.off")), false);
                                return 1;
                            })
                        )
                        .then(class_2170.method_9247("clear")
                            .executes(ctx -> {
                                File trash = getTrashFolder(ctx.getSource().method_9211());
                                File[] files = trash.listFiles();
                                int count = 0;
                                if (files != null) {
                                    // Every file directly in trash is removed, not only zips. The
                                    // count shows how many deletes succeeded.
                                    for (File f : files) if (f.delete()) count++;
                                }
                                int finalCount = count;
                                ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.cleared", finalCount)), false);
                                return 1;
                            })
                        )
                        .then(class_2170.method_9247("recover")
                            .then(class_2170.method_9244("file", StringArgumentType.greedyString())
                                .suggests(SUGGEST_TRASH)
                                .executes(ctx -> {
                                    executeRecover(ctx.getSource(), StringArgumentType.getString(ctx, "file"));
                                    return 1;
                                })
                            )
                        )
                    )
                    // /bkup advanced compression sets how backups are compressed
                    .then(class_2170.method_9247("compression")
                        .then(class_2170.method_9247("fast")
                            .executes(ctx -> {
                                config.compression = "fast";
                                config.save();
                                ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.compression.set_fast")), false);
                                return 1;
                            })
                        )
                        .then(class_2170.method_9247("heavy")
                            .executes(ctx -> {
                                config.compression = "heavy";
                                config.save();
                                ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.compression.set_heavy")), false);
                                return 1;
                            })
                        )
                    )
                    // /bkup advanced path lets you change where backups are saved
                    .then(class_2170.method_9247("path")
                        .then(class_2170.method_9244("path_or_reset", StringArgumentType.greedyString())
                            .executes(context -> {
                                String inputPath = StringArgumentType.getString(context, "path_or_reset");
                                
                                // Quotes are removed anywhere in the string, so a quoted path with
                                // spaces can be pasted in.
                                inputPath = inputPath.replace("\"", "");

                                File rootDir = context.getSource().method_9211().method_3831();

                                // "reset", in any case, restores the relative default "bkups",
                                // which is resolved against the game directory.
                                if (inputPath.equalsIgnoreCase("reset")) {
                                    config.backupPath = "bkups";
                                    config.save();
                                    createStructure(resolvePath(rootDir, "bkups"));
                                    context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.path_reset")), true);
                                    return 1;
                                }

                                // A relative path starts from the game directory, and an absolute
                                // one is used as it is. Only the new folder has to exist already,
                                // and existing backups stay where they were.
                                File targetDir = resolvePath(rootDir, inputPath);
                                
                                // I check if the path exists so I don't accidentally move backups to a random folder
                                if (!targetDir.exists()) {
                                    context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.path_not_found").method_27692(class_124.field_1061)), false);
                                    return 0;
                                }

                                // The raw input is stored rather than the resolved path, so a
                                // relative value is resolved again on each use.
                                config.backupPath = inputPath;
                                config.save();
                                createStructure(targetDir);
                                context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.path_set", config.backupPath)), true);
                                
                                return 1;
                            })
                        )
                    )
                    // /bkup advanced config controls visual and sound settings
                    .then(class_2170.method_9247("config")
                         // /bkup advanced config noti sets up reminders if you've been playing too long
                         .then(class_2170.method_9247("noti")
                             .then(class_2170.method_9247("on")
                                .executes(ctx -> {
                                    config.reminderEnabled = true;
                                    // Plain "on" always sets the reminder back to 3 hours.
                                    config.reminderHours = 3;
                                    config.save();
                                    ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.config.noti_on", 3)), false);
                                    return 1;
                                })
                                .then(class_2170.method_9244("hours", IntegerArgumentType.integer(1))
                                    .executes(ctx -> {
                                        int h = IntegerArgumentType.getInteger(ctx, "hours");
                                        config.reminderEnabled = true;
                                        config.reminderHours = h;
                                        config.save();
                                            ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.config.noti_on", h)), false);
                                        return 1;
                                    })
                                )
                            )
                             .then(class_2170.method_9247("off")
                                .executes(ctx -> {
                                    config.reminderEnabled = false;
                                    config.save();
                                    ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.config.noti_off")), false);
                                    return 1;
                                })
                             )
                         )
                        .then(class_2170.method_9247("progress")
                            .then(class_2170.method_9244("visibility", StringArgumentType.word())
                                .suggests((ctx, b) -> class_2172.method_9253(new String[]{"hide", "show"}, b))
                                .executes(ctx -> {
                                    // Anything other than "hide" counts as show.
                                    String vis = StringArgumentType.getString(ctx, "visibility").toLowerCase();
                                    boolean hide = vis.equals("hide");
                                    config.showProgress = !hide;
                                    config.save();
                                    ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.config_set", "progress", vis, "-")), false);
                                    return 1;
                                })
                            )
                        )
                        .then(class_2170.method_9244("category", StringArgumentType.word()) // manual / auto / all
                                .suggests((ctx, b) -> class_2172.method_9253(new String[]{"all", "manual", "auto"}, b))
                                .then(class_2170.method_9244("visibility", StringArgumentType.word()) // hide / show
                                        .suggests((ctx, b) -> class_2172.method_9253(new String[]{"hide", "show"}, b))
                                        .then(class_2170.method_9244("sound", StringArgumentType.word()) // sound / mute
                                                .suggests((ctx, b) -> class_2172.method_9253(new String[]{"sound", "mute"}, b))
                                                .executes(ctx -> {
                                                    // The words are lowercased. An unknown category
                                                    // changes nothing but is still saved and reported.
                                                    // Any sound word other than "sound" mutes.
                                                    String cat = StringArgumentType.getString(ctx, "category").toLowerCase();
                                                    String vis = StringArgumentType.getString(ctx, "visibility").toLowerCase();
                                                    String snd = StringArgumentType.getString(ctx, "sound").toLowerCase();
                                                    
                                                    boolean hide = vis.equals("hide"); 
                                                    boolean sound = snd.equals("sound");

                                                    if (cat.equals("all") || cat.equals("manual")) {
                                                        config.hideManual = hide;
                                                        config.soundManual = sound;
                                                    }
                                                    if (cat.equals("all") || cat.equals("auto")) {
                                                        config.hideAuto = hide;
                                                        config.soundAuto = sound;
                                                    }
                                                    // Only "all" touches the progress setting.
                                                    if (cat.equals("all")) {
                                                        // I also update the progress bar setting to match visibility
                                                        config.showProgress = !hide;
                                                    }

                                                    config.save();
                                                    ctx.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.config_set", cat, vis, snd)), false);
                                                    return 1;
                                                })
                                        )
                                )
                        )
                    )
                )
            );

            // This is the quick backup command /bk that makes it easy to create backups
            dispatcher.register(class_2170.method_9247("bk")
                .requires(this::hasAdminPermission)
                // When you just type /bk, it uses the default "Manual" category
                .executes(context -> {
                    // The start message goes to the caller before runBackup checks backupRunning,
                    // so it also appears when the run is skipped.
                    context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.manual_start")), false);
                    runBackup(context.getSource().method_9211(), "Manual", null);
                    return 1;
                })
                // I can also do /bk MyBase to add a custom name to the backup
                .then(class_2170.method_9244("custom_name", StringArgumentType.greedyString())
                    .executes(context -> {
                        // The greedy string keeps spaces. runBackup trims the name and replaces
                        // characters that aren't allowed in file names.
                        String customName = StringArgumentType.getString(context, "custom_name");
                        
                        // I tell the player their backup started and run the actual backup
                        context.getSource().method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.manual_start")), false);
                        runBackup(context.getSource().method_9211(), "Manual", customName);
                        return 1;
                    })
                )
            );
        });

        // I check every tick if I need to run auto backup
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Trash cleaning runs every 5 minutes instead of every tick
            trashCheckTicks++;
            // 6000 ticks at 20 ticks per second is 5 minutes. The counter runs even with trash
            // off, so turning trash on waits at most one period.
            if (trashCheckTicks >= 6000) {
                trashCheckTicks = 0;
                if (config.trashEnabled) {
                    checkAndCleanTrash(server);
                }
            }

            // Track how long the session has been running
            sessionTicks++;

            if (config.reminderEnabled && !backupMadeThisSession && config.reminderHours > 0) {
                // Example: 3 hours is 3 × 60 × 60 × 20 = 216,000 ticks. The 60L keeps the product
                // in long.
                long targetTicks = config.reminderHours * 60L * 60L * 20L;
                
                // The first reminder comes once the session reaches targetTicks, then again every
                // targetTicks after the last one (216,000 and 432,000 ticks for 3 hours). Any
                // runBackup this session stops further reminders.
                if (sessionTicks >= targetTicks && (sessionTicks - lastReminderTick) >= targetTicks) {
                    lastReminderTick = sessionTicks;

                    String cmdText = "/bk";
                    
                    // Clickable text that runs the /bk command
                    class_5250 clickHere = class_2561.method_43471("text.bkups.warn_click")
                        .method_27694(s -> s.method_10977(class_124.field_1065)
                            .method_30938(true)
                            .method_10958(new class_2558(class_2558.class_2559.field_11750, cmdText))
                            .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(cmdText)))
                        );

                    // I combine the warning prefix, message and clickable command together
                    class_2561 warnMsg = getPrefix()
                            .method_10852(class_2561.method_43469("text.bkups.warn_long_session", config.reminderHours).method_27692(class_124.field_1054))
                            .method_10852(class_2561.method_43470(" "))
                            .method_10852(clickHere);
                    
                    for(class_3222 p : server.method_3760().method_14571()) {
                        p.method_43496(warnMsg);
                        // I play a sound so players will hear it
                        p.method_17356(class_3417.field_14622.comp_349(), class_3419.field_15250, 1.0f, 0.5f);
                    }
                }
            }

            // Only run auto backup if it's enabled in config
            if (config.autoEnabled) {
                // The counter advances only while auto backups are on. Turning them off pauses the
                // count rather than resetting it. Example: 60 minutes is 72,000 ticks.
                ticks++;
                // 1200 ticks equals 1 minute, so I multiply to check if it's time for backup
                if (ticks >= config.backupIntervalMinutes * 1200) {
                    // The counter is reset even when runBackup skips because another backup is
                    // running, so the next try waits a full interval.
                    ticks = 0;
                    // I run the backup in the background
                    runBackup(server, "Auto", null);
                }
            }
        });

        // When the server is shutting down I check if I need to make an exit backup
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Exit backup only happens if the server has been running long enough
            if (config.exitEnabled && sessionTicks >= config.minExitMinutes * 1200) {
                // I make a synchronous backup so it finishes before the server fully shuts down
                runBackupSync(server);
            }
        });
    }

    // I create the folder structure so Manual, Auto, Exit, and trash folders exist
    private void createStructure(File root) {
        // This makes the four subfolders under root. Folders that already exist are left as they
        // are, so it can run on every path change.
        if (!root.exists()) root.mkdirs();
        
        // I create each category folder so backups have somewhere to go
        new File(root, "Manual").mkdirs();
        new File(root, "Auto").mkdirs();
        new File(root, "Exit").mkdirs();
        new File(root, "trash").mkdirs();
    }

    // I check if command sender is allowed to use the command
    private boolean hasAdminPermission(class_2168 source) {
        // Console always has permission 
        if (!(source.method_9228() instanceof class_3222 player)) {
            // Any source whose entity isn't a class_3222, such as the console, passes.
            return true; 
        }
        
        // I check if this player is on my admin list
        if (config.admins.contains(player.method_7334().getName())) {
            // The list is matched by exact profile name.
            return true;
        }
        
        // OP players (level 4) can always use it too 
        if (source.method_9259(4)) {
            return true;
        }
        
        // I check if they're the server owner in LAN mode
        if (source.method_9211().method_3724() && source.method_9211().method_19466(player.method_7334())) {
            // The owner check applies only when method_3724 holds for the server.
            return true;
        }

        return false;
    }

    // I show the help menu so players know what commands to use
    private void showHelp(class_2168 source, String command) {
        // Header
        source.method_9226(() -> class_2561.method_43470("").method_10852(class_2561.method_43470("---------------- ").method_27692(class_124.field_1063))
            .method_10852(class_2561.method_43470("[Bkup Help] ").method_27692(class_124.field_1068))
            .method_10852(class_2561.method_43470("----------------").method_27692(class_124.field_1063)), false);

            // The output always has the header, then one of three bodies, then the footer line.
            source.method_9226(() -> class_2561.method_43473(), false);

        if (command == null) {
            // NORMAL HELP
            source.method_9226(() -> class_2561.method_43470(" ").method_10852(class_2561.method_43470("/bk [name] ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.bk").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" ").method_10852(class_2561.method_43470("/bkup auto <on/off> [min] ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.auto").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" ").method_10852(class_2561.method_43470("/bkup storage <num> <gb/backups> ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.storage").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" ").method_10852(class_2561.method_43470("/bkup delete < file> ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.delete").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470(" ").method_10852(class_2561.method_43470("/bkup status ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.status").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43473(), false);
            source.method_9226(() -> class_2561.method_43470(" ").method_10852(class_2561.method_43470("/bkup advanced ").method_27692(class_124.field_1075)).method_10852(class_2561.method_43471("text.bkups.help.advanced").method_27692(class_124.field_1068)), false);

            source.method_9226(() -> class_2561.method_43473(), false);
            source.method_9226(() -> class_2561.method_43471("text.bkups.help.footer_hint").method_27692(class_124.field_1054), false);

        } else if (command.equalsIgnoreCase("advanced")) {
            // ADVANCED HELP
            source.method_9226(() -> class_2561.method_43470(" ").method_10852(class_2561.method_43470("/bkup advanced:").method_27692(class_124.field_1075)), false); 
            source.method_9226(() -> class_2561.method_43473(), false);

            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced exit <on/off> [min] ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.exit").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced trash on/off ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.trash_toggle").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced trash on <X> hours/backups [accumulated] ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.trash_desc").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced trash clear ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.trash_clear").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced trash recover < file> ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.trash_recover").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced admin/unadmin <player> ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.admin").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced compression <fast/heavy> ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.compression").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced path <path_or_reset> ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.path").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced config <category> <show/hide> <sound/mute> ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.config").method_27692(class_124.field_1068)), false);
            source.method_9226(() -> class_2561.method_43470("  ").method_10852(class_2561.method_43470("/bkup advanced config noti <on/off> [hours] ").method_27692(class_124.field_1054)).method_10852(class_2561.method_43471("text.bkups.help.config_noti").method_27692(class_124.field_1068)), false);

        } else {
            // COMMAND DETAIL HELP
            // I look up the translation key for the topic, e.g. text.bkups.help.detail.auto
            String lowerCmd = command.toLowerCase();
            
            // An unknown topic still builds a key, such as text.bkups.help.detail.foo. What shows
            // then depends on the language files.
            String key = "text.bkups.help.detail." + lowerCmd;
            
            // Header for detail
            source.method_9226(() -> class_2561.method_43470(" ").method_10852(class_2561.method_43470("/bkup " + lowerCmd.toUpperCase() + ":").method_27692(class_124.field_1054)), false);
            
            // Content
            source.method_9226(() -> class_2561.method_43471(key).method_27692(class_124.field_1080), false);
        }

        source.method_9226(() -> class_2561.method_43470("---------------------------------------------").method_27692(class_124.field_1063), false);
    }

    // I handle the delete command - files go to trash instead of being permanently deleted
    private void executeDelete(class_2168 source, String path) {
        // I remove quotes if user put them around the filename
        String clean = path.replace("\"", "");
        
        // I resolve the file path (checking both backup folders and trash)
        File file = resolveFile(source.method_9211(), clean); 
        
        // resolveFile returns null for paths that leave the backups folder, which ends in the
        // not-found message below.
        if (file != null && file.exists()) {
            // I only move to trash if it's enabled and the file isn't already in trash
            if (config.trashEnabled && !clean.startsWith("trash/")) {
                File trashRoot = getTrashFolder(source.method_9211());
                // Only the file name is kept. An existing trash file with that name is removed
                // first, because renameTo can fail when the target exists.
                File dest = new File(trashRoot, file.getName());
                
                // I delete any old file with same name so the rename works
                if (dest.exists()) dest.delete();

                // I move the file to trash using rename to be faster than copy + delete
                if (file.renameTo(dest)) {
                    // I stamp it with the time it went in, so the hours limit counts from now
                    dest.setLastModified(System.currentTimeMillis());
                    source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.moved", file.getName())), false);
                    // I clean up old trash if it has too many files
                    checkAndCleanTrash(source.method_9211());
                    // Both cleanups run in the background, so the reply above is sent before they
                    // finish. Storage cleanup also runs trash cleanup again when it is done.
                    checkAndCleanStorage(source.method_9211());
                } else {
                    source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.delete_error").method_27692(class_124.field_1061)), false);
                }
            } else {
                // I permanently delete it since trash is disabled or it's already in trash
                if (file.delete()) {
                    source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.delete_success", file.getName())), false);
                } else {
                    source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.delete_error").method_27692(class_124.field_1061)), false);
                }
            }
        } else {
            source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.file_not_found").method_27692(class_124.field_1061)), false);
        }
    }

    // I recover files from trash back to their original location
    private void executeRecover(class_2168 source, String path) {
        // I remove quotes around filename since suggestions add them
        String clean = path.replace("\"", "");
        File trashRoot = getTrashFolder(source.method_9211());
        
        // I handle if user provided full path or just filename
        String fileName = clean.startsWith("trash/") ? clean.substring(6) : clean;
        // "trash/" is 6 characters long, so "trash/x.zip" and "x.zip" name the same file.
        File file = new File(trashRoot, fileName);
        
        // This rejects names that climb out of trash, such as "../Manual/x.zip", and a name that
        // points at the trash folder itself.
        if (!isInsideFolder(trashRoot, file) || !file.exists()) {
            source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.file_not_found").method_27692(class_124.field_1061)), false);
            return;
        }
        
        // I determine where to restore based on the type in the filename
        String destFolder;
        // The target folder comes from the name runBackup and runBackupSync write. "_Auto_" is
        // tested first, then "_Exit_", and anything else, custom names included, goes to Manual.
        if (fileName.contains("_Auto_")) destFolder = "Auto";
        else if (fileName.contains("_Exit_")) destFolder = "Exit";
        else destFolder = "Manual";
        
        File targetDir = new File(getBackupsFolder(source.method_9211()), destFolder);
        if (!targetDir.exists()) targetDir.mkdirs();
        
        File dest = new File(targetDir, fileName);
        // A recovered file never overwrites one already in place, and the trash copy stays where
        // it is.
        if (dest.exists()) {
            String finalDestFolder = destFolder;
            source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.error.recover_already_exists", fileName, finalDestFolder).method_27692(class_124.field_1061)), false);
            return;
        }
        
        // I move the file back
        if (file.renameTo(dest)) {
            // Moving a file into trash stamped it with the move time. That would make it the
            // newest backup and the last one cleaned, so the date in its name puts it back in
            // order.
            restoreBackupDate(dest);
            String finalDest = destFolder;
            source.method_9226(() -> getPrefix().method_10852(class_2561.method_43469("text.bkups.trash.recovered", fileName, finalDest)), false);

            checkAndCleanStorage(source.method_9211());
        } else {
            source.method_9226(() -> getPrefix().method_10852(class_2561.method_43471("text.bkups.error.move_failed").method_27692(class_124.field_1061)), false);
        }
    }

    // I clean the trash folder based on the rules set in config
    private void checkAndCleanTrash(MinecraftServer server) {
        // I run trash cleanup in background so it doesn't slow down the game
        CompletableFuture.runAsync(() -> {
            // This runs on the common pool, and every caller returns before the files are touched,
            // so command replies don't reflect the result.
            try {
                File trashRoot = getTrashFolder(server);
                File[] files = trashRoot.listFiles(f -> f.getName().endsWith(".zip"));
                if (files == null || files.length == 0) return;

                // I sort files so oldest get deleted first 
                List<File> trashFiles = new ArrayList<>(Arrays.asList(files));
                // Files are sorted oldest first by time stamp, which for trash is the time the
                // file was moved in.
                trashFiles.sort(Comparator.comparingLong(File::lastModified));

                if (config.trashType.equals("hours")) {
                    // I check if each file is older than the limit and delete it
                    long now = System.currentTimeMillis();
                    long limitMillis = config.trashLimit * 3600000L;
                    
                    for (File f : trashFiles) {
                        // The test is strictly older than the limit, so a file exactly at the
                        // limit stays until the next check.
                        if (now - f.lastModified() > limitMillis) {
                            f.delete();
                        }
                    }
                } else if (config.trashType.equals("backups")) {
                    // Example: a limit of 20 with 25 zips deletes the 5 oldest. A failed delete
                    // still leaves the list, so the loop always ends.
                    while (trashFiles.size() > config.trashLimit) {
                        File oldest = trashFiles.remove(0); // First item is the oldest
                        oldest.delete();
                    }
                } else if (config.trashType.equals("backups_accumulated")) {
                    // I keep only the newest X files and delete the rest
                    while (trashFiles.size() > config.trashLimit) {
                        File oldest = trashFiles.remove(0); // Remove the oldest 
                        oldest.delete();
                    }
                }
            } catch (Exception e) {
                LOGGER.error("[Bkups] Error cleaning trash", e);
            }
        });
    }

    // I help convert file paths from commands back to actual File objects
    private File resolveFile(MinecraftServer server, String path) {
        // "Legacy/x.zip" maps to <game dir>/backups/x.zip, regardless of the configured backup
        // path.
        if (path.startsWith("Legacy/")) {
            File root = server.method_3831();
            File legacy = new File(root, "backups/" + path.replace("Legacy/", ""));
            return isInsideFolder(new File(root, "backups"), legacy) ? legacy : null;
        }
        // All other paths, including "trash/...", are relative to the backups folder
        File bkupsRoot = getBackupsFolder(server);

        // Paths such as "Manual/x.zip" and "trash/x.zip" resolve below the configured folder.
        // Anything that escapes it returns null.
        File resolved = new File(bkupsRoot, path);
        return isInsideFolder(bkupsRoot, resolved) ? resolved : null;
    }

    // I make sure a file really sits below the given folder after resolving ".." and links
    private static boolean isInsideFolder(File base, File file) {
        // Canonical forms remove ".." and resolve links, so the prefix test compares real
        // locations. Path.startsWith compares whole name parts, so "bkups2" is not inside "bkups".
        // The folder itself doesn't count as inside, and an I/O error counts as outside.
        try {
            java.nio.file.Path basePath = base.getCanonicalFile().toPath();
            java.nio.file.Path filePath = file.getCanonicalFile().toPath();
            return filePath.startsWith(basePath) && !filePath.equals(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private class_5250 getPrefix() {
        return class_2561.method_43471("text.bkups.prefix");
    }

    private void showStatus(class_2168 source) {
        // I run this on the server thread
        source.method_9211().execute(() -> {
            boolean isGB = config.storageType.equals("gb");
            long currentBytes = calculateTotalSize(source.method_9211());
            int currentCount = calculateTotalCount(source.method_9211());
            // Example: 1,610,612,736 bytes shows as "1.50".
            double currentGB = currentBytes / (1024.0 * 1024.0 * 1024.0);
            
            class_2561 on = class_2561.method_43471("text.bkups.on");
            class_2561 off = class_2561.method_43471("text.bkups.off");
            
            class_2561 manualVis = config.hideManual ? class_2561.method_43471("text.bkups.hidden") : class_2561.method_43471("text.bkups.visible");
            class_2561 manualSndComp = config.soundManual ? class_2561.method_43471("text.bkups.sound") : class_2561.method_43471("text.bkups.mute");
            class_2561 autoVis = config.hideAuto ? class_2561.method_43471("text.bkups.hidden") : class_2561.method_43471("text.bkups.visible");
            class_2561 autoSndComp = config.soundAuto ? class_2561.method_43471("text.bkups.sound") : class_2561.method_43471("text.bkups.mute");
            class_2561 progressVis = config.showProgress ? class_2561.method_43471("text.bkups.visible") : class_2561.method_43471("text.bkups.hidden");

            // Header
            source.method_9226(() -> class_2561.method_43470("§7--- ").method_10852(getPrefix()).method_27693("§7---"), false);

            source.method_9226(() -> class_2561.method_43469("text.bkups.status.auto", 
                                config.autoEnabled ? on : off,
                                config.backupIntervalMinutes), false);

            // An exit setting of 0 minutes gets its own wording, since it fires on every stop.
            if (config.exitEnabled && config.minExitMinutes == 0) {
                // Exit backup runs on every shutdown
                source.method_9226(() -> class_2561.method_43469("text.bkups.status.exit_always",
                                on), false);
            } else {
                source.method_9226(() -> class_2561.method_43469("text.bkups.status.exit",
                                config.exitEnabled ? on : off,
                                config.minExitMinutes), false);
            }

            if (isGB) {
                source.method_9226(() -> class_2561.method_43469("text.bkups.status.storage_gb",
                    String.format("%.2f", currentGB),
                    config.storageLimit), false);
            } else {
                source.method_9226(() -> class_2561.method_43469("text.bkups.status.storage_count",
                    currentCount,
                    config.storageLimit), false);
            }

            source.method_9226(() -> class_2561.method_43469("text.bkups.status.notif_manual",
                                manualVis, manualSndComp), false);
            
            source.method_9226(() -> class_2561.method_43469("text.bkups.status.notif_auto",
                                autoVis, autoSndComp), false);

            // Progress bar
            source.method_9226(() -> class_2561.method_43469("text.bkups.status.notif_progress", progressVis), false);

            // Reminder
            source.method_9226(() -> class_2561.method_43469("text.bkups.status.noti", 
                                config.reminderEnabled ? on : off,
                                config.reminderHours), false);


            class_2561 trashStatus = config.trashEnabled ? on : off;
            if (config.trashEnabled) {
                // An unknown trashType prints no trash line at all.
                if (config.trashType.equals("hours")) {
                    source.method_9226(() -> class_2561.method_43469("text.bkups.status.trash_hours",
                                        trashStatus, config.trashLimit), false);
                }  else if (config.trashType.equals("backups")) {
                    source.method_9226(() -> class_2561.method_43469("text.bkups.status.trash_backups_batch",
                                        trashStatus, config.trashLimit), false);
                } else if (config.trashType.equals("backups_accumulated")) {
                    source.method_9226(() -> class_2561.method_43469("text.bkups.status.trash_backups_acc",
                                        trashStatus, config.trashLimit), false);
                }
            } else {
                // Trash Off
                source.method_9226(() -> class_2561.method_43469("text.bkups.status.trash_off",
                                        trashStatus), false);
            }

            // Footer
            source.method_9226(() -> class_2561.method_43470("--------------------").method_27692(class_124.field_1063), false);
        });
    }

    /**
     * This counts only zips in Manual, Auto and Exit, not trash. [Fav] files are counted here even
     * though cleanup never removes them, so the shown total can stay above the limit.
     */
    private long calculateTotalSize(MinecraftServer server) {
        File root = getBackupsFolder(server);
        if (!root.exists()) {
            return 0;
        }
        long total = 0;
        String[] folders = {"Manual", "Auto", "Exit"};
        
        for (String s : folders) {
            File dir = new File(root, s);
            // I only count .zip files so the storage numbers stay accurate
            File[] files = dir.listFiles(f -> f.getName().endsWith(".zip"));
            if (files != null) {
                for (File f : files) total += f.length();
            }
        }
        return total;
    }
    
    /**
     * This uses the same folders and filter as calculateTotalSize, so it also includes [Fav]
     * files.
     */
    private int calculateTotalCount(MinecraftServer server) {
        File root = getBackupsFolder(server);
        if (!root.exists()) {
            return 0;
        }
        int total = 0;
        String[] folders = {"Manual", "Auto", "Exit"};
        
        for (String s : folders) {
            File dir = new File(root, s);
            File[] files = dir.listFiles(f -> f.getName().endsWith(".zip"));
            if (files != null) total += files.length;
        }
        return total;
    }
    
    /**
     * This is the only place that removes backups to meet storageLimit. [Fav] files are left out
     * of both the list and the running size, so the limit applies only to the other files.
     */
    private void checkAndCleanStorage(MinecraftServer server) {
        CompletableFuture.runAsync(() -> {
            try {
                File root = getBackupsFolder(server);
                if (!root.exists()) {
                    return;
                }
                
                List<File> all = new ArrayList<>();
                long currentSize = 0;
                String[] folders = {"Manual", "Auto", "Exit"};

                for (String s : folders) {
                    File dir = new File(root, s);
                    File[] files = dir.listFiles(f -> f.getName().endsWith(".zip"));
                    if (files != null) {
                        for (File f : files) {
                            // I skip files starting with [Fav] so important backups don't get auto-deleted
                            if (f.getName().startsWith("[Fav]")) continue;
                            
                            all.add(f);
                            currentSize += f.length();
                        }
                    }
                }
                // The oldest modification time goes first. Recovered files have their original
                // date back, so they are not treated as new.
                all.sort(Comparator.comparingLong(File::lastModified));
                
                boolean isGB = config.storageType.equals("gb");
                
                if (isGB) {
                    // 50 gb is 50 × 1024³ = 53,687,091,200 bytes. The 1024L factors keep the
                    // product in long.
                    long limitBytes = config.storageLimit * 1024L * 1024L * 1024L;
                    // currentSize drops only when a file was actually moved or deleted, and the
                    // list shrinks on every pass. So the loop ends even when nothing can be
                    // removed.
                    while (currentSize > limitBytes && !all.isEmpty()) {
                        File oldest = all.remove(0);
                        long size = oldest.length();
                        if (config.trashEnabled) {
                            File trashRoot = getTrashFolder(server);
                            File dest = new File(trashRoot, oldest.getName());
                            
                            // I delete any existing file with same name
                            if (dest.exists()) dest.delete();

                            if (oldest.renameTo(dest)) {
                                dest.setLastModified(System.currentTimeMillis());
                                currentSize -= size;
                                // A moved file is stamped and subtracted but not deleted. The
                                // trash rules decide when it goes.
                                continue; 
                            }
                        }
                        // This is reached when trash is off or the move into trash failed.
                        if (oldest.delete()) currentSize -= size;
                    }
                } else {
                    int limitCount = config.storageLimit;
                    // The loop counts files taken off the list, not files actually removed, so a
                    // failed delete still counts toward the limit.
                    while (all.size() > limitCount) {
                        File oldest = all.remove(0);
                        if (config.trashEnabled) {
                            File trashRoot = getTrashFolder(server);
                            File dest = new File(trashRoot, oldest.getName());
                            if (dest.exists()) dest.delete();

                            if (oldest.renameTo(dest)) {
                                dest.setLastModified(System.currentTimeMillis());
                                continue;
                            }
                        }
                        oldest.delete();
                    }
                }
                
                // Moving files into trash can push the trash past its own limit, so the trash
                // rules are applied right after.
                checkAndCleanTrash(server);
            } catch (Exception e) {
                LOGGER.error("[Bkups] Storage cleanup error", e);
            }
        });
    }

    // I clean up the backup name to display more human-readable names
    public static String getCleanName(String rawName) {
        // Example: "[R2]_bk_Base_Restored" loses "_Restored", then "[R2]_", then "bk_", giving
        // "Base". The order matters: the timestamp must be gone before the type suffix can match
        // at the end, and [Fav] is removed wherever it appears.
        String name = rawName;
        
        // I remove common prefixes like [Fav] so they don't clutter names
        name = name.replace("[Fav]", "");
        // I strip the date timestamp format 
        name = name.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        
        // The optional _<digits> covers names such as "Base_Manual_2".
        name = name.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        name = name.replaceAll("^\\[R\\d+\\]_", "");
        
        if (name.startsWith("bk_")) {
            name = name.substring(3);
        }
        
        // I use "World" as a fallback name if cleaning made it empty
        if (name.equals(".") || name.isEmpty()) {
            // An empty result, as for a name that is just "[Fav]", becomes "World".
            name = "World";
        }
        return name;
    }
    
    // I give a recovered backup back the date in its name, since the trash stamped it with the time it went in
    public static void restoreBackupDate(File file) {
        // The timestamp is parsed in the JVM's default time zone, the same one runBackup formats
        // with. A name without a trailing timestamp, or one that doesn't parse, keeps the time the
        // trash gave it.
        Matcher m = Pattern.compile("_(\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2})\\.zip$").matcher(file.getName());
        try {
            if (m.find()) file.setLastModified(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse(m.group(1)).getTime());
        } catch (java.text.ParseException ignored) {}
    }

    // I run the backup process using async processing to prevent lag
    private void runBackup(MinecraftServer server, String type, String customName) {
        // Prevent concurrent backups
        if (!backupRunning.compareAndSet(false, true)) {
            // compareAndSet lets exactly one caller through. Every later caller returns here until
            // the finally block of the running backup clears the flag.
            LOGGER.warn("[Bkups] A backup is already running, skipping.");
            return;
        }

        // I force save and then disable auto save so the world stays in sync while zipping
        server.method_39218(true, true, true);
        // Saving is flushed first and then switched off on every world, so the files zipped on the
        // worker thread don't change underneath it. The finally block below switches it back on,
        // so every path that sets this flag has to reach that block.
        for(class_3218 world : server.method_3738()) { world.field_13957 = true; }
        
        // This is set before the zip runs, so a backup that later fails still stops the
        // long-session reminder.
        backupMadeThisSession = true;

        // I put the heavy zip operation in a background thread so the server stays responsive
        CompletableFuture.runAsync(() -> {
            try {
                File bkupsRoot = getBackupsFolder(server);
                File typeFolder = new File(bkupsRoot, type);
                
                // I create the folder if it doesn't exist
                if (!typeFolder.exists()) typeFolder.mkdirs();

                // The world folder name drives both the display name and the restore counter. When
                // the last path part is "." or empty, the name from method_150 is used instead.
                String actualFolderName = server.method_27050(class_5218.field_24188).getFileName().toString();
                if (actualFolderName.equals(".") || actualFolderName.isEmpty()) {
                    actualFolderName = server.method_27728().method_150();
                }

                String baseName;
                
                if (customName != null && !customName.trim().isEmpty()) {
                    // These characters are not allowed in Windows file names, so they become "_".
                    // For example, "My/Base?" becomes "My_Base_". The name is trimmed first, and a
                    // blank name falls back to the cleaned world folder name.
                    baseName = customName.trim().replaceAll("[\\\\/:*?\"<>|]", "_");
                } else {
                    baseName = getCleanName(actualFolderName);
                }
                
                // A world folder named "[R2]_Base" gives currentR 2 and the prefix "[R3]_", so
                // each backup of a restored world carries the next restore number. A folder
                // without a leading [Rn]_ gets no prefix. getCleanName strips the old prefix from
                // baseName, so it never appears twice.
                int currentR = 0;
                Pattern p = Pattern.compile("^\\[R(\\d+)\\]_");
                Matcher m = p.matcher(actualFolderName);
                if (m.find()) {
                    currentR = Integer.parseInt(m.group(1));
                }
                
                // If I have a Restore ID (R1, R2), I increment it for the new backup
                String rPrefix = (currentR > 0) ? String.format("[R%d]_", currentR + 1) : "";
                
                // I generate timestamp so I can tell when each backup was made
                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());

                // Example result: "[R3]_Base_Auto_<yyyy-MM-dd_HH-mm-ss>.zip". executeRecover reads
                // the "_Auto_" or "_Exit_" part and restoreBackupDate reads the trailing
                // timestamp, so both depend on this shape.
                String zipName = String.format("%s%s_%s_%s.zip", rPrefix, baseName, type, time);
                File dest = new File(typeFolder, zipName);
                
                File sourceWorldDir = server.method_27050(class_5218.field_24188).toFile();
                
                // Anything other than "heavy", unknown values included, gives level 1. "heavy"
                // gives level 9.
                int compressionLevel = Deflater.BEST_SPEED; // I use fast compression by default
                if (config.compression.equals("heavy")) {
                    compressionLevel = Deflater.BEST_COMPRESSION; // Maximum compression takes longer but saves space
                }
                
                // I zip the world folder using my ZipUtils
                ZipUtils.zipFolder(sourceWorldDir.toPath(), dest.toPath(), compressionLevel, percent -> {
                    // I only show the progress bar if showProgress is enabled
                    if (!config.showProgress) return;
                    
                    // I update the progress bar on the server thread so it's synchronized
                    server.execute(() -> {
                        // The percentage arrives on the zip worker thread. Sending it through
                        // server.execute keeps all player messaging on the server thread. When
                        // showProgress is off, the callback returns before scheduling anything.
                        class_2561 barMsg = class_2561.method_43469("text.bkups.progress", percent);
                        for (class_3222 player : server.method_3760().method_14571()) {
                            player.method_7353(barMsg, true);
                        }
                    });
                });
                
                // Cleanup runs after the new zip exists, so the new zip counts against the limit
                // and the oldest non-[Fav] files go first. With a limit of 1 backup, only this one
                // stays.
                checkAndCleanStorage(server);

                server.execute(() -> {
                    boolean isManual = type.equals("Manual");
                    // Only "Manual" uses the manual settings. "Auto" and any other type use the
                    // auto ones.
                    boolean hide = isManual ? config.hideManual : config.hideAuto;
                    boolean sound = isManual ? config.soundManual : config.soundAuto;

                    // visuals
                    if (!hide) {
                        // Backslashes become slashes, so the hover and click path looks the same
                        // on every platform.
                        String cleanPath = dest.getAbsolutePath().replace("\\", "/");

                        // safe and admin version
                        
                        class_5250 safeFileComp = class_2561.method_43470(type + "/" + dest.getName())
                                .method_27694(s -> s.method_36139(0x55FF55));

                        // Only players who pass hasAdminPermission get the absolute path on hover
                        // and click. Everyone else sees just "<type>/<name>", the same relative
                        // form the delete command accepts.
                        class_5250 adminFileComp = class_2561.method_43470(type + "/" + dest.getName())
                                .method_27694(s -> s.method_36139(0x55FF55)
                                        .method_30938(true)
                                        .method_10949(new class_2568(class_2568.class_5247.field_24342, 
                                                class_2561.method_43471("text.bkups.hover_path")
                                                        .method_10852(class_2561.method_43470("\n" + cleanPath).method_27692(class_124.field_1054))))
                                        .method_10958(new class_2558(class_2558.class_2559.field_21462, cleanPath))
                                );

                        class_2561 safeMsg = class_2561.method_43473()
                                .method_10852(getPrefix())
                                .method_10852(class_2561.method_43471("text.bkups.success"))
                                .method_10852(safeFileComp);
                        
                        class_2561 adminMsg = class_2561.method_43473()
                                .method_10852(getPrefix())
                                .method_10852(class_2561.method_43471("text.bkups.success"))
                                .method_10852(adminFileComp);
                        
                        for(class_3222 pl : server.method_3760().method_14571()) {
                            if (hasAdminPermission(pl.method_5671())) {
                                pl.method_43496(adminMsg);
                            } else {
                                pl.method_43496(safeMsg);
                            }
                        }
                    }
                    
                    // This runs after every backup, even when messages are hidden. It uses the
                    // same call as the progress updates, with empty text, so the last percentage
                    // is followed by an empty one.
                    for(class_3222 pl : server.method_3760().method_14571()) {
                        pl.method_7353(class_2561.method_43473(), true);
                    }

                    // I apply the sound settings (plays a sound if enabled)
                    if (sound) {
                        for(class_3222 player : server.method_3760().method_14571())
                            player.method_17356(class_3417.field_14725.comp_349(), class_3419.field_15250, 1.0f, 1.0f);
                    }
                });
                
            } catch (Exception e) { 
                // Errors are only logged, and players get no failure message. The finally block
                // still switches saving back on.
                LOGGER.error("[Bkups] Backup error", e); 
            } finally {
                // I re-enable saving
                server.execute(() -> {
                    for(class_3218 world : server.method_3738()) {
                        world.field_13957 = false;
                    }
                    // backupRunning is cleared only here, on the server thread and after saving is
                    // back on, so a new runBackup can't start while saving is still off. Because
                    // runBackup returns early while the flag is set, an auto backup that comes due
                    // in that time is skipped, not queued.
                    backupRunning.set(false);
                });
            }
        });
    }

    // I create a synchronous backup for when the server is shutting down
    private void runBackupSync(MinecraftServer server) {
        // This runs on the calling thread during shutdown, so the zip is finished before the
        // server goes on stopping. It flushes a save and zips directly, without switching saving
        // off.
        try {
            // I force a save before zipping
            server.method_39218(true, true, true);

            File bkupsRoot = getBackupsFolder(server);
            File exitFolder = new File(bkupsRoot, "Exit");
            if (!exitFolder.exists()) exitFolder.mkdirs();
            
            String folderName = server.method_27050(class_5218.field_24188).getFileName().toString();
            if (folderName.equals(".") || folderName.isEmpty()) folderName = server.method_27728().method_150();
            String baseName = getCleanName(folderName);

            int currentR = 0;
            Pattern p = Pattern.compile("^\\[R(\\d+)\\]_");
            Matcher m = p.matcher(folderName);
            if (m.find()) {
                currentR = Integer.parseInt(m.group(1));
            }
            String rPrefix = (currentR > 0) ? String.format("[R%d]_", currentR + 1) : "";
            
            // I generate timestamp for the exit backup
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());

            // This uses the same naming as runBackup with the type fixed to "Exit", so recovery
            // sends these files back to the Exit folder.
            String zipName = String.format("%s%s_Exit_%s.zip", rPrefix, baseName, time);
            File dest = new File(exitFolder, zipName);
            
            File sourceWorldDir = server.method_27050(class_5218.field_24188).toFile();

            int compressionLevel = Deflater.BEST_SPEED;
            if (config.compression.equals("heavy")) {
                compressionLevel = Deflater.BEST_COMPRESSION;
            }
            
            // I zip without progress callback during shutdown
            ZipUtils.zipFolder(sourceWorldDir.toPath(), dest.toPath(), compressionLevel, null);
            
            LOGGER.info("[Bkups] Exit backup created: " + dest.getName());
            // This cleanup runs on a background thread and is not waited for.
            checkAndCleanStorage(server);
        } catch (Exception e) {
            LOGGER.error("[Bkups] Exit backup error", e);
        }
    }

    // I give suggestions for backup names when typing delete command
    private static final SuggestionProvider<class_2168> SUGGEST_BACKUPS = (context, builder) -> {
        // Entries are quoted because names can hold brackets and spaces, and executeDelete strips
        // the quotes. Trash files are offered too, and deleting those is permanent.
        File bkupsRoot = getBackupsFolder(context.getSource().method_9211());
        
        String[] subFolders = {"Manual", "Auto", "Exit", "trash"};

        for (String folder : subFolders) {
            File dir = new File(bkupsRoot, folder);
            if (dir.exists() && dir.isDirectory()) {
                String[] files = dir.list((d, name) -> name.endsWith(".zip"));
                if (files != null) {
                    for (String file : files) {
                        builder.suggest("\"" + folder + "/" + file + "\"");
                    }
                }
            }
        }

        return builder.buildFuture();
    };

    // I suggest only trash files for the recover command
    private static final SuggestionProvider<class_2168> SUGGEST_TRASH = (context, builder) -> {
        File trashRoot = getTrashFolder(context.getSource().method_9211());
        if (trashRoot.exists() && trashRoot.isDirectory()) {
            String[] files = trashRoot.list((d, name) -> name.endsWith(".zip"));
            if (files != null) {
                for (String file : files) {
                    builder.suggest("\"trash/" + file + "\"");
                }
            }
        }
        return builder.buildFuture();
    };

    // I create suggestions for help topics so people don't have to remember command names
    private static final SuggestionProvider<class_2168> SUGGEST_HELP = (context, builder) -> {
        // These are only the general topics. "advanced" has its own page, and other words fall to
        // the detail key.
        String[] suggestions = {
            "bk",
            
            "auto",
            "storage",
            "status",
            "delete",
            
            "advanced" 
        };

        return class_2172.method_9253(suggestions, builder);
    };

    // I get where backups should be saved based on the config setting
    public static File getBackupsFolder(MinecraftServer server) {
        // I get the game's root directory
        File rootDir = (server != null) ? server.method_3831() : new File(".");
        // I resolve the backup path from the config
        return resolvePath(rootDir, config.backupPath);
    }

    // I get the trash folder where deleted backups go
    public static File getTrashFolder(MinecraftServer server) {
        // I put trash inside the backups folder so it's easy to find
        File bkup = getBackupsFolder(server);
        // The trash folder is created on every call if missing, so callers can list or rename into
        // it right away.
        File trash = new File(bkup, "trash");
        if (!trash.exists()) trash.mkdirs();
        return trash;
    }

    // I convert a path string into an actual File object
    // If it's an absolute path, I use it directly. Otherwise I combine it with the game directory.
    public static File resolvePath(File rootGameDir, String pathStr) {
        // Absolute values are used as they are. Others go under the game directory, so "bkups"
        // becomes <game dir>/bkups.
        File f = new File(pathStr);
        if (f.isAbsolute()) return f;
        
        // If it's a relative path, I put it inside the game directory
        return new File(rootGameDir, pathStr);
    }
}
