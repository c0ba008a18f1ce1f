/*
 * Loads sprite layout data from two binary streams and manages the images and drawing for each
 * animation group. readFrameRects fills a table of source rectangles (image id, x, y, width,
 * height) and readGroups flattens every group's parts and entries into one short array indexed
 * through groupOffsets; both must run before any other method. loadFrameImages and
 * releaseFrameImages keep per-image reference counts in two parallel image sets, normal and
 * alternate, so an image shared by several entries loads once and is dropped only when no loaded
 * group uses it. drawFrameClipped then blits each entry of one part at its offset.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    /**
     * Index into data of each group's part-count slot.
     */
    private short[] groupOffsets;
    /**
     * Flat layout per group: partCount, then per part duration, entryCount and entryCount triples
     * of rect index, x offset, y offset.
     */
    private short[] data;
    /**
     * One row per rectangle: image id, source x, source y, width, height.
     */
    private short[][] frameRects;
    private Image[] frameImages = new Image[87];
    /**
     * Counts how many loaded entries use each image in frameImages; altRefs does the same for
     * altImages.
     */
    private int[] imageRefs = new int[87];
    private Image[] altImages = new Image[87];
    private int[] altRefs = new int[87];
    /**
     * Chooses which image set loadFrameImages fills and which set createCursor hands on.
     */
    private boolean useAlt = false;
    private int[] palette;
    /**
     * Only element 0 decides whether loadFrameImages uses the transformed loader; the whole array
     * is passed to the loaders.
     */
    private int[] colorOffsets = new int[]{0, 0, 0, 0};

    public SpriteSheet() {
        for (int i = 0; i < 87; i++) {
            imageRefs[i] = 0;
            altRefs[i] = 0;
        }
    }

    ///file read
    public boolean readFrameRects(InputStream is) {
        // Parses 274 records of five little-endian 16-bit values (2740 bytes). If the stream ends
        // early the rest of the buffer stays zero, so the remaining records read as all zeros.
        // Only an IOException returns false.
        try {
            byte[] buf = new byte[18432];
            int bytesRead = 0;
            int n;
            while (bytesRead < buf.length && (n = is.read(buf, bytesRead, buf.length - bytesRead)) > 0) bytesRead += n;
            frameRects = new short[274][5];
            int pos = 0;
            for (int i = 0; i < 274; i++) {
                frameRects[i][0] = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                pos += 2;
                frameRects[i][1] = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                pos += 2;
                frameRects[i][2] = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                pos += 2;
                frameRects[i][3] = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                pos += 2;
                frameRects[i][4] = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                pos += 2;
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    // Each group: part count, then per part a duration in ms, a frame count and (frame, x, y) triples.
    public boolean readGroups(InputStream is) {
        // Walks the same little-endian shorts in nested loops driven by the counts it reads, so
        // the byte position depends on every earlier count. Example: a group with one part of two
        // entries takes 1 + 2 + 2*3 = 9 shorts, and the next group's offset is 9 higher.
        try {
            byte[] buf = new byte[18432];
            int bytesRead = 0;
            int n;
            while (bytesRead < buf.length && (n = is.read(buf, bytesRead, buf.length - bytesRead)) > 0) bytesRead += n;
            groupOffsets = new short[153];
            Vector allData = new Vector(bytesRead);
            int pos = 0;
            for (int grp = 0; grp < 153; grp++) {
                // Recorded before the part count is added, so the offset points at that count.
                groupOffsets[grp] = (short) allData.size();
                short numParts = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                allData.addElement(new Short(numParts));
                pos += 2;
                for (int prt = 0; prt < numParts; prt++) {
                    short duration = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                    allData.addElement(new Short(duration));
                    pos += 2;
                    short numFrames = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                    allData.addElement(new Short(numFrames));
                    pos += 2;
                    for (int frm = 0; frm < numFrames; frm++) {
                        short frame = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                        allData.addElement(new Short(frame));
                        pos += 2;
                        short xOff = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                        allData.addElement(new Short(xOff));
                        pos += 2;
                        short yOff = (short) ((buf[pos] & 0xff) | ((buf[pos + 1] & 0xff) << 8));
                        allData.addElement(new Short(yOff));
                        pos += 2;
                    }
                }
            }
            data = new short[allData.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = ((Short) allData.elementAt(i)).shortValue();
            }
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Goes through every entry of every part in the group and counts one reference per entry, so
     * an image used by three entries gets a count of 3 and needs three matching releases. A
     * palette takes precedence over colour offsets, and the plain loader is used only when neither
     * applies. Returns false only for a group index out of range.
     */
    public boolean loadFrameImages(ImageLoader loader, int grpIdx) {
        if (grpIdx < 0 || grpIdx >= groupOffsets.length) return false;
        for (int p = 0; p < data[groupOffsets[grpIdx]]; p++) {
            for (int f = 0; f < getPartFrameCount(grpIdx, p); f++) {
                short elemIdx = getPartFrame(grpIdx, p, f);
                short imgId = getRectImage(elemIdx);
                if (imgId > -1) {
                    Image[] imgSet;
                    int[] refSet;
                    if (useAlt) {
                        imgSet = altImages;
                        refSet = altRefs;
                    } else {
                        imgSet = frameImages;
                        refSet = imageRefs;
                    }
                    // Loads only when no reference is held yet; later entries reuse the stored
                    // image and just raise the count.
                    if (refSet[imgId] <= 0) {
                        if (palette != null) {
                            imgSet[imgId] = loader.loadImageVariant(ImageLoader.resourceIds[imgId], palette, colorOffsets);
                        } else if (colorOffsets != null && colorOffsets[0] != 0) {
                            imgSet[imgId] = loader.loadTransformedImage(ImageLoader.resourceIds[imgId], colorOffsets);
                        } else {
                            imgSet[imgId] = loader.loadImage(ImageLoader.resourceIds[imgId]);
                        }
                    }
                    refSet[imgId]++;
                }
            }
        }
        return true;
    }

    /**
     * Mirrors loadFrameImages entry by entry but ignores useAlt: it decrements the normal set's
     * count when that is positive, and touches the alternate count only when the normal count is
     * already zero. An image is cleared once its count reaches zero.
     */
    public boolean releaseFrameImages(int grpIdx) {
        if (grpIdx < 0 || grpIdx >= groupOffsets.length) return false;
        for (int p = 0; p < data[groupOffsets[grpIdx]]; p++) {
            for (int f = 0; f < getPartFrameCount(grpIdx, p); f++) {
                short elemIdx = getPartFrame(grpIdx, p, f);
                short imgId = getRectImage(elemIdx);
                if (imgId < 0) continue;
                if (imageRefs[imgId] > 0) {
                    imageRefs[imgId]--;
                    if (imageRefs[imgId] <= 0) frameImages[imgId] = null;
                } else if (altRefs[imgId] > 0) {
                    altRefs[imgId]--;
                    if (altRefs[imgId] <= 0) altImages[imgId] = null;
                }
            }
        }
        return true;
    }

    /**
     * First releases every group once, then zeroes any counts still positive, such as those from
     * groups loaded more than once, so all images are dropped.
     */
    public void releaseAll() {
        int g = 0;
        while (g < 153) {
            releaseFrameImages(g);
            g++;
        }
        for (int r = 0; r < imageRefs.length; r++) {
            if (imageRefs[r] > 0) {
                imageRefs[r] = 0;
                frameImages[r] = null;
            }
            if (altRefs[r] > 0) {
                altRefs[r] = 0;
                altImages[r] = null;
            }
        }
    }

    /**
     * Passes the useAlt value current at this call; later setUseAlt calls do not change what was
     * handed over.
     */
    public AnimatedSprite createCursor() {
        return new AnimatedSprite(this, useAlt);
    }

    /**
     * Same as drawFrameClipped with the result also kept inside the caller's clip.
     */
    public void drawFrame(Graphics g, int grpIdx, int frm, int anchorX, int anchorY, boolean mirrored, boolean useAlt) {
        drawFrameClipped(g, grpIdx, frm, anchorX, anchorY, mirrored, useAlt, true);
    }

    /**
     * frm is a part ordinal within the group. Each entry's rectangle is placed at anchor plus its
     * offset: the whole sheet image is drawn shifted back by the rectangle's source x and y, and a
     * clip of the rectangle's size hides the rest. The caller's clip is saved first and restored
     * after the loop.
     */
    public void drawFrameClipped(Graphics g, int grpIdx, int frm, int anchorX, int anchorY, boolean mirrored, boolean useAlt, boolean restoreClip) {
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedW = g.getClipWidth();
        int savedH = g.getClipHeight();
        int numElements = getPartFrameCount(grpIdx, frm);
        for (int e = 0; e < numElements; e++) {
            short elemIdx = getPartFrame(grpIdx, frm, e);
            short imgId = getRectImage(elemIdx);
            // Example: anchorX 100, rect x 32, offset 10 gives dstX 78, so source column 32 lands
            // at 110, where the clip begins.
            int dstX = anchorX - getRectX(elemIdx) + getPartOffsetX(grpIdx, frm, e);
            int dstY = anchorY - getRectY(elemIdx) + getPartOffsetY(grpIdx, frm, e);
            if (!mirrored) {
                g.setClip(anchorX + getPartOffsetX(grpIdx, frm, e), anchorY + getPartOffsetY(grpIdx, frm, e), getRectWidth(elemIdx), getRectHeight(elemIdx));
            }
            Image img;
            // The parameter useAlt, not the field, decides here; a missing alternate image falls
            // back to the normal one.
            if (useAlt && altImages[imgId] != null) img = altImages[imgId];
            else img = frameImages[imgId];
            // Intersecting with the saved clip keeps the entry inside the caller's area; without
            // it an entry could paint outside it.
            if (restoreClip) g.clipRect(savedX, savedY, savedW, savedH);
            // Anchor 20 is TOP|LEFT; the mirrored branch uses transform 2 (TRANS_MIRROR) with
            // anchor 24, TOP|RIGHT, so the entry's right edge sits at anchorX minus its offset.
            // Example: offset 10 and width 20 span 110 to 130 unmirrored but 70 to 90 mirrored
            // around anchorX 100.
            if (!mirrored) g.drawImage(img, dstX, dstY, 20);
            else g.drawRegion(img, getRectX(elemIdx), getRectY(elemIdx), getRectWidth(elemIdx), getRectHeight(elemIdx), 2, anchorX - getPartOffsetX(grpIdx, frm, e), anchorY + getPartOffsetY(grpIdx, frm, e), 24);
        }
        g.setClip(savedX, savedY, savedW, savedH);
    }

    public short getPartCount(int grpIdx) {
        if (grpIdx < 0 || grpIdx >= groupOffsets.length) return -1;
        return data[groupOffsets[grpIdx]];
    }

    /**
     * Every accessor returns -1 for a bad group or part, so loops bounded by getPartFrameCount run
     * zero times on bad input. Here pos starts on part 0's duration; each skipped part occupies 2
     * + 3*entryCount slots, read one past the duration.
     */
    public short getPartDuration(int grpIdx, int partOrd) {
        if (grpIdx < 0 || grpIdx >= groupOffsets.length) return -1;
        if (partOrd < 0 || partOrd >= data[groupOffsets[grpIdx]]) return -1;
        int pos = groupOffsets[grpIdx] + 1;
        for (int i = 0; i < partOrd; i++) pos += data[pos + 1] * 3 + 2;
        return data[pos];
    }

    public short getPartFrameCount(int grpIdx, int partOrd) {
        if (grpIdx < 0 || grpIdx >= groupOffsets.length) return -1;
        if (partOrd < 0 || partOrd >= data[groupOffsets[grpIdx]]) return -1;
        int pos = groupOffsets[grpIdx] + 1;
        pos++;
        // Here pos sits on the entry count, so the same stride lands on the next part's count.
        for (int i = 0; i < partOrd; i++) pos += data[pos] * 3 + 2;
        return data[pos];
    }

    public short getPartFrame(int grpIdx, int partOrd, int frmOrd) {
        if (grpIdx < 0 || grpIdx >= groupOffsets.length) return -1;
        if (partOrd < 0 || partOrd >= data[groupOffsets[grpIdx]]) return -1;
        int pos = groupOffsets[grpIdx] + 1;
        pos++;
        for (int i = 0; i < partOrd; i++) pos += data[pos] * 3 + 2;
        // frmOrd must stay below the part's entry count; it is not checked here, and reading past
        // it returns slots of the following part.
        return data[pos + 1 + frmOrd * 3];
    }

    public short getPartOffsetX(int grpIdx, int partOrd, int frmOrd) {
        if (grpIdx < 0 || grpIdx >= groupOffsets.length) return -1;
        if (partOrd < 0 || partOrd >= data[groupOffsets[grpIdx]]) return -1;
        int pos = groupOffsets[grpIdx] + 1;
        pos++;
        for (int i = 0; i < partOrd; i++) pos += data[pos] * 3 + 2;
        return data[pos + 2 + frmOrd * 3];
    }

    public short getPartOffsetY(int grpIdx, int partOrd, int frmOrd) {
        if (grpIdx < 0 || grpIdx >= groupOffsets.length) return -1;
        if (partOrd < 0 || partOrd >= data[groupOffsets[grpIdx]]) return -1;
        int pos = groupOffsets[grpIdx] + 1;
        pos++;
        for (int i = 0; i < partOrd; i++) pos += data[pos] * 3 + 2;
        return data[pos + 3 + frmOrd * 3];
    }

    public short getRectImage(int idx) {
        if (idx < 0 || idx >= frameRects.length) return -1;
        return frameRects[idx][0];
    }

    public short getRectX(int idx) {
        if (idx < 0 || idx >= frameRects.length) return -1;
        return frameRects[idx][1];
    }

    public short getRectY(int idx) {
        if (idx < 0 || idx >= frameRects.length) return -1;
        return frameRects[idx][2];
    }

    public short getRectWidth(int idx) {
        if (idx < 0 || idx >= frameRects.length) return -1;
        return frameRects[idx][3];
    }

    public short getRectHeight(int idx) {
        if (idx < 0 || idx >= frameRects.length) return -1;
        return frameRects[idx][4];
    }

    /**
     * Width of the part's bounding box, from the smallest x offset to the largest offset plus
     * rectangle width. Example: entries at offset 0 width 16 and offset -4 width 8 give 16 - (-4)
     * = 20. With no entries the sentinels remain and the result is -19998.
     */
    public int getPartWidth(int grpIdx, int partOrd) {
        short minX = 9999;
        int maxRight = -9999;
        int numElems = getPartFrameCount(grpIdx, partOrd);
        for (int e = 0; e < numElems; e++) {
            short elemIdx = getPartFrame(grpIdx, partOrd, e);
            short ox = getPartOffsetX(grpIdx, partOrd, e);
            int rx = ox + getRectWidth(elemIdx);
            if (ox < minX) minX = ox;
            if (rx > maxRight) maxRight = rx;
        }
        return maxRight - minX;
    }

    public int getPartHeight(int grpIdx, int partOrd) {
        short minY = 9999;
        int maxBot = -9999;
        int numElems = getPartFrameCount(grpIdx, partOrd);
        for (int e = 0; e < numElems; e++) {
            short elemIdx = getPartFrame(grpIdx, partOrd, e);
            short oy = getPartOffsetY(grpIdx, partOrd, e);
            int ry = oy + getRectHeight(elemIdx);
            if (oy < minY) minY = oy;
            if (ry > maxBot) maxBot = ry;
        }
        return maxBot - minY;
    }

    public void setUseAlt(boolean flag) {
        useAlt = flag;
    }

    /**
     * Zeroing element 0 makes loadFrameImages skip the transformed loader unless a palette is set.
     */
    public void resetColorOffsets() {
        colorOffsets[0] = 0;
        colorOffsets[1] = 0;
        colorOffsets[2] = 0;
        colorOffsets[3] = 0;
    }

    /**
     * Kept by reference, and it outranks colour offsets in loadFrameImages until clearPalette.
     */
    public void setPalette(int[] pal) {
        palette = pal;
    }

    public void clearPalette() {
        palette = null;
    }

    /**
     * Compares the resource id of each rectangle's image, not the image id itself, and returns the
     * first matching rectangle index or -1.
     */
    public int findFirstIndex(int imgType) {
        int result = -1;
        for (int i = 0; i < frameRects.length; i++) {
            if (ImageLoader.resourceIds[frameRects[i][0]] == imgType) {
                result = i;
                break;
            }
        }
        return result;
    }

    public int countOfType(int imgType) {
        int cnt = 0;
        for (int i = 0; i < frameRects.length; i++) {
            if (ImageLoader.resourceIds[frameRects[i][0]] == imgType) cnt++;
        }
        return cnt;
    }

    /**
     * Copies cnt whole records field by field, from the lowest index up.
     */
    public void copyFrames(int dstIdx, int srcIdx, int cnt) {
        for (int i = 0; i < cnt; i++) {
            frameRects[dstIdx + i][0] = frameRects[srcIdx + i][0];
            frameRects[dstIdx + i][1] = frameRects[srcIdx + i][1];
            frameRects[dstIdx + i][2] = frameRects[srcIdx + i][2];
            frameRects[dstIdx + i][3] = frameRects[srcIdx + i][3];
            frameRects[dstIdx + i][4] = frameRects[srcIdx + i][4];
        }
    }
}
