// Recolour tables for the opponents' portraits: entries {imageId, mode, row, set, 0} as ImageLoader.loadImageVariant reads them.
// Boxers 10-19 wear the gloves, shorts and skin rows of their fight bodies (RaceScreen.getCarFrames); 0-9 keep their stock portraits.
public final class Palettes {
    public static int[] boxer0, boxer1, boxer2, boxer3, boxer4, boxer5, boxer6, boxer7, boxer8, boxer9;
    public static int[] boxer10 = {1038, 4, 4, 1, 0, 1039, 4, 3, 0, 0, 1040, 4, 6, 2, 0};
    public static int[] boxer11 = {1038, 4, 5, 1, 0, 1039, 4, 4, 0, 0, 1040, 4, 6, 2, 0};
    public static int[] boxer12 = {1038, 4, 3, 1, 0, 1039, 4, 5, 0, 0, 1040, 4, 1, 2, 0};
    public static int[] boxer13 = {1038, 4, 2, 1, 0, 1039, 4, 0, 0, 0, 1040, 4, 8, 2, 0};
    public static int[] boxer14 = {1038, 4, 4, 1, 0, 1039, 4, 4, 0, 0, 1040, 4, 11, 2, 0};
    public static int[] boxer15 = {1038, 4, 2, 1, 0, 1039, 4, 3, 0, 0, 1040, 4, 6, 2, 0};
    public static int[] boxer16 = {1038, 4, 3, 1, 0, 1039, 4, 2, 0, 0, 1040, 4, 6, 2, 0};
    public static int[] boxer17 = {1038, 4, 4, 1, 0, 1039, 4, 6, 0, 0, 1040, 4, 1, 2, 0};
    public static int[] boxer18 = {1038, 4, 1, 1, 0, 1039, 4, 5, 0, 0, 1040, 4, 8, 2, 0};
    public static int[] boxer19 = {1038, 4, 5, 1, 0, 1039, 4, 3, 0, 0, 1040, 4, 11, 2, 0};
}
