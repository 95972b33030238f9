package com.bk.bkups;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.Enumeration;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    // I zip every file of the world with paths relative to the world folder, so level.dat sits at the top
    public static void zipFolder(Path sourceDir, Path zipFile, int level, IntConsumer progress) throws IOException {
        // The game hands me the world as "<world>/." so I normalize it first
        Path root = sourceDir.toAbsolutePath().normalize();
        // session.lock is held by the running game, and a restored world must not carry it anyway
        Path lock = root.resolve("session.lock");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).filter(file -> !file.equals(lock)).toList();
        }

        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(zipFile))) {
            // The level goes straight to the deflater, from 0 to 9.
            zip.setLevel(level);
            int lastPercent = -1;
            for (int i = 0; i < files.size(); i++) {
                Path file = files.get(i);
                // Zip entry names always use '/', so Windows separators are swapped.
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();

                // I only report whole percents when they change so the action bar isn't spammed
                int percent = (i + 1) * 100 / files.size();
                if (progress != null && percent != lastPercent) progress.accept(percent);
                lastPercent = percent;
            }
        }
        if (progress != null && files.isEmpty()) progress.accept(100);
    }

    // I extract every entry into the target folder, overwriting what is already there
    public static void unzip(Path zipFile, Path targetDir) throws IOException {
        Files.createDirectories(targetDir);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipFile))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path out = targetDir.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // The game's own backups keep the world inside a top folder: I move its content up so level.dat is at the top
    public static void fixWorldFolderStructure(Path worldDir) throws IOException {
        // The world is already flat, so there is nothing to do.
        if (Files.exists(worldDir.resolve("level.dat"))) return;

        List<Path> folders;
        try (Stream<Path> list = Files.list(worldDir)) {
            folders = list.filter(Files::isDirectory).toList();
        }
        if (folders.size() != 1 || !Files.exists(folders.get(0).resolve("level.dat"))) return;

        Path inner = folders.get(0);
        try (Stream<Path> list = Files.list(inner)) {
            for (Path child : list.toList()) {
                // A file with the same name at the top is overwritten by the inner one.
                Files.move(child, worldDir.resolve(child.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Every child has been moved out by now, so the inner folder is empty and can be deleted.
        Files.delete(inner);
    }

    // I rewrite the zip with the entry holding the data, keeping every other entry
    public static void injectFileIntoZip(Path zipFile, String entryName, byte[] data) throws IOException {
        // I keep the backup's date: the backup list and the clean-up go by it
        FileTime lastModified = Files.getLastModifiedTime(zipFile);
        // The temp file sits in the zip's own folder so the final move stays on one file system.
        Path temp = Files.createTempFile(zipFile.toAbsolutePath().getParent(), "bkups", ".tmp");
        try {
            try (ZipFile in = new ZipFile(zipFile.toFile());
                 ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(temp))) {
                for (Enumeration<? extends ZipEntry> entries = in.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.getName().equals(entryName)) continue;
                    // A fresh entry with only the name makes the data get compressed again. The
                    // old entry's sizes and method would not match what is written now.
                    out.putNextEntry(new ZipEntry(entry.getName()));
                    try (InputStream is = in.getInputStream(entry)) {
                        is.transferTo(out);
                    }
                    out.closeEntry();
                }
                out.putNextEntry(new ZipEntry(entryName));
                out.write(data);
                out.closeEntry();
            }
            // The original is only replaced after the new zip is closed, so a failure while
            // writing leaves the backup untouched.
            Files.move(temp, zipFile, StandardCopyOption.REPLACE_EXISTING);
            Files.setLastModifiedTime(zipFile, lastModified);
        } finally {
            // After a successful move the temp file is gone, so this only clears what a failure
            // left behind.
            Files.deleteIfExists(temp);
        }
    }

    // I read a text entry, or give "" when it isn't there or the zip can't be read
    public static String readTextEntryFromZip(Path zipFile, String entryName) {
        try (ZipFile zip = new ZipFile(zipFile.toFile())) {
            ZipEntry entry = zip.getEntry(entryName);
            // A missing entry and a read error both give "", so the caller can't tell them apart
            // from an empty entry.
            if (entry == null) return "";
            try (InputStream is = zip.getInputStream(entry)) {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }
}
