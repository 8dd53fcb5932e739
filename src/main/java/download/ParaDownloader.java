package download;

public class ParaDownloader {
}
