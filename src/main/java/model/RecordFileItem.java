package model;

/**
 * One row of the recordings list: the file's name, its last-modified date and its size, both as
 * the text the list shows.
 */
public class RecordFileItem {
    private String fileName;
    private String date;
    private String size;

    public RecordFileItem(String fileName, String date, String size) {
        this.fileName = fileName;
        this.date = date;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }

    public String getSize() {
        return size;
    }
}
