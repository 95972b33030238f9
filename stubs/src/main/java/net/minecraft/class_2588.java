// Stand-in for Minecraft's TranslatableTextContent (class_2588): a lang key and its arguments, read through
// the assets/*/lang/en_us.json files on the class path; an unknown key reads as itself.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_2588 implements class_7417 {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() {
        return key;
    }

    @Override
    public String asString() {
        Matcher matcher = ARGUMENT.matcher(language().getOrDefault(key, key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String value = "%";
            if (!matcher.group(2).equals("%")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                value = arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(out).toString();
    }

    /**
     * Only en_us strings are read here, whatever language is chosen, whereas Minecraft's client
     * uses the language the player selected.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            try {
                for (URL url : Collections.list(class_2588.class.getClassLoader().getResources("assets"))) {
                    try (var namespaces = Files.list(assetsFolder(url.toURI()))) {
                        for (Path file : namespaces.map(n -> n.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                    language.put(entry.getKey(), entry.getValue().getAsString());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the lang files", e);
            }
        }
        return language;
    }

    private static Path assetsFolder(URI uri) throws IOException {
        if (!uri.getScheme().equals("jar")) return Path.of(uri);
        try {
            return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
        } catch (FileSystemAlreadyExistsException e) {
            return Path.of(uri);
        }
    }
}
