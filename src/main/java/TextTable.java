// The game's strings, read from a text entry of the resources (pack 2).
public class TextTable {
    private final String[] texts;

    public TextTable(int id) {
        this.texts = GameResources.loadTexts(id);
    }

    public String get(int id) {
        return this.texts[id];
    }
}
