/*
 * Reads a binary map resource into tile sets, tile definitions, object placements and layered
 * grids of tile ids, then draws single cells either from the lower layers or from the top layer. A
 * separate static table, loaded from a text resource, maps tile-set names to one value per tile
 * cell, and getMapValue reads it. Tiles and tile sets are found by linear scans on their ids, not
 * by array position. Tile-set images load on first use. tileWidth and tileHeight are static and
 * each readMap overwrites them, so all maps share the size read last.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {

    /**
     * Parallel to mapDetails: entry i names the tile set whose per-cell values sit in
     * mapDetails[i].
     */
    private static String[]  mapNames;
    private static int[][]   mapDetails;
    private              int          pixelWidth;
    private              int          pixelHeight;
    public static       int          tileWidth = 16;
    public static       int          tileHeight = 16;
    public              int columns;
    public              int rows;
    private              ImageEntry[] tileSets;
    private              Bounds[]     tiles;
    public               Point3[]     objects;
    /**
     * Indexed [layer][column][row]; drawUpperLayer draws the last layer and drawLowerLayers draws
     * all the others.
     */
    public               short[][][]  layers;



    /**
     * Negative ids give 1 and id 0 gives 0, as does a missing table. Otherwise the value is
     * indexed by the tile's cell in its tile-set image, row by row. Example: a 128 px wide image
     * with 16 px tiles has 8 columns, so srcX 32 and srcY 48 give column 2, row 3, index 26.
     */
    final int getMapValue(final int tileId) {
        if (tileId < 0) {
            return 1;
        }
        if (tileId == 0) {
            return 0;
        }
        if (TileMap.mapNames == null) {
            return 0;
        }
        final Bounds tile = this.findTile(tileId);
        final ImageEntry tileSet = this.findTileSet(tile.tileSetId);
        int mapNameInd = -1;
        for (int i2 = 0; i2 < TileMap.mapNames.length; ++i2) {
            // Matches when either name contains the other; the first match wins, so table order
            // decides ties.
            if (tileSet.name.indexOf(TileMap.mapNames[i2]) != -1 || TileMap.mapNames[i2].indexOf(tileSet.name) != -1) {
                mapNameInd = i2;
                break;
            }
        }
        if (mapNameInd == -1) {
            return 0;
        }
        final int[] mapTiles = TileMap.mapDetails[mapNameInd];
        // The image has to be loaded here because its width sets the number of columns per row.
        if (tileSet.image == null) {
            tileSet.image = DrawUtil.loadImage(tileSet.image, tileSet.name);
        }
        final int tileSetColumns = tileSet.image.getWidth() / TileMap.tileWidth;
        final int column = 0 + tile.srcX / TileMap.tileWidth;
        final int row = tile.srcY / TileMap.tileHeight;
        return mapTiles[column + row * tileSetColumns];
    }

    /**
     * Returns quietly when the resource is missing or empty, which leaves mapNames null so
     * getMapValue returns 0. Each detail entry is key:value, separated by commas; only the part
     * after the colon is kept, and its position in the list sets its index.
     */
    static void loadMapValues(final GameCanvas2 c) {
        String text = null;
        if ((text = c.readResourceText("/option/mapValue.txt")) == null || text.equals("")) {
            return;
        }
        int p1 = 0;
        int p2 = 0;
        p1 = text.indexOf("@count", p1);
        p2 = text.indexOf("=", p1);
        final int tileCount = Integer.parseInt(text.substring(p2 + 1, text.indexOf("\r\n", p2)));
        TileMap.mapNames = new String[tileCount];
        TileMap.mapDetails = new int[tileCount][];
        for (int i = 0; i < tileCount; ++i) {
            p1 = text.indexOf("@mapName=", p1);
            p2 = text.indexOf("=", p1);
            final String mapName = text.substring(p2 + 1, text.indexOf("\r\n", p2));
            TileMap.mapNames[i] = mapName;
            p1 = text.indexOf("@mapTileCount=", p1);
            p2 = text.indexOf("=", p1);
            int tileCount2 = Integer.parseInt(text.substring(p2 + 1, text.indexOf("\r\n", p2)));
            TileMap.mapDetails[i] = new int[tileCount2];
            p1 = text.indexOf("@detail=", p1);
            p2 = text.indexOf("=", p1);
            final String mapTile = text.substring(p2 + 1, text.indexOf("\r\n", p2));
            int start = 0;
            int end = 0;
            for (int t = 0; t < tileCount2; ++t) {
                end = mapTile.indexOf(",", start);
                // The last entry has no trailing comma, so it runs to the end of the line.
                if (end == -1) {
                    end = mapTile.length();
                }
                final String entry = mapTile.substring(start, end);
                start = end + 1;
                // An entry with no colon gives -1 here, so the whole entry is parsed as the value.
                final int colon = entry.indexOf(":", 0);
                final int value = Integer.parseInt(entry.substring(colon + 1, entry.length()));
                TileMap.mapDetails[i][t] = value;
            }
        }
    }

    /**
     * Matches on sortKey, which need not equal the array position; returns null if no key matches.
     */
    private ImageEntry findTileSet(final int n) {
        for (int i = 0; i < this.tileSets.length; ++i) {
            if (this.tileSets[i].sortKey == n) {
                return this.tileSets[i];
            }
        }
        return null;
    }

    private Bounds findTile(final int tileId) {
        if (this.tiles != null) {
            for (int i = 0; i < this.tiles.length; ++i) {
                if (this.tiles[i].tileId == tileId) {
                    return this.tiles[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Only the upper bounds of mapX and mapY are checked. An empty cell on layer 0 is filled black
     * so the base shows no leftover pixels; the previous color is restored afterwards.
     */
    public final void drawLowerLayers(final Graphics g, final int x, final int y, final int mapX, final int mapY) {
        if (mapX >= this.columns || mapY >= this.rows) {
            return;
        }
        for (int index = 0; index < this.layers.length - 1; ++index) {
            if (index == 0 && this.layers[index][mapX][mapY] == 0) {
                final int oldColor = g.getColor();
                g.setColor(0, 0, 0);
                g.fillRect(x, y, TileMap.tileWidth, TileMap.tileHeight);
                g.setColor(oldColor);
            }
            this.drawTile(g, x, y, this.layers[index][mapX][mapY]);
        }
    }

    public final void drawUpperLayer(final Graphics g, final int x, final int y, final int mapX, final int mapY) {
        if (mapX >= this.columns || mapY >= this.rows) {
            return;
        }
        this.drawTile(g, x, y, this.layers[this.layers.length - 1][mapX][mapY]);
    }

    /**
     * Values of 0 or less mean an empty cell and draw nothing.
     */
    private void drawTile(final Graphics g, final int x, final int y, final int value) {
        if (value <= 0) {
            return;
        }
        final Bounds tile = this.findTile(value);
        final ImageEntry tileSet = this.findTileSet(tile.tileSetId);
        // Packs the two flip flags into the transform that drawImageRegion receives.
        final byte trans = DrawUtil.packBits(tile.flipX, tile.flipY);
        if (tileSet.image == null) {
            tileSet.image = DrawUtil.loadImage(tileSet.image, tileSet.name);
        }
        // Skips drawing if the image is still null after the load attempt.
        if (tileSet.image == null) {
            return;
        }
        DrawUtil.drawImageRegion(g, tileSet.image, tile.srcX, tile.srcY, tile.srcWidth, tile.srcHeight, trans, x, y, 0);
    }

    public final void load(final String fn) {
        this.readMap(fn);
    }

    /**
     * Returns {0, 0} when no entry matches type.
     */
    private static int[] findOffset(final int type, final int[][] offsets) {
        final int[] o = new int[2];
        for (int i = 0; i < offsets.length; ++i) {
            if (offsets[i][0] == type) {
                o[0] = offsets[i][1];
                o[1] = offsets[i][2];
                break;
            }
        }
        return o;
    }

    /**
     * The stream holds four ints (pixel size and tile size), then the tile sets, the tiles, an
     * object section and the layers, in that order. Any exception is printed and caught, fields
     * read before it keep their values, and the method returns true in every case.
     */
    private boolean readMap(final String pathname) {
        try {
            final InputStream s = this.getClass().getResourceAsStream(pathname);
            final DataInputStream is = new DataInputStream(s);
            this.pixelWidth = is.readInt();
            this.pixelHeight = is.readInt();
            TileMap.tileWidth = is.readInt();
            TileMap.tileHeight = is.readInt();
            // Integer division, so any partial tile at the right or bottom edge is dropped.
            this.columns = this.pixelWidth / TileMap.tileWidth;
            this.rows = this.pixelHeight / TileMap.tileHeight;
            final byte tileSetCount = is.readByte();
            this.tileSets = new ImageEntry[tileSetCount];
            for (int i = 0; i < tileSetCount; ++i) {
                final byte sortKey = is.readByte();
                final String name = is.readUTF();
                final ImageEntry tileSet = new ImageEntry();
                tileSet.sortKey = sortKey;
                tileSet.name = name;
                this.tileSets[i] = tileSet;
            }
            final int tileCount = is.readInt();
            this.tiles = new Bounds[tileCount];
            for (int i = 0; i < this.tiles.length; ++i) {
                final short tileId = is.readShort();
                final short tileSetId = is.readShort();
                final short srcX = is.readShort();
                final short srcY = is.readShort();
                final byte srcWidth = is.readByte();
                final byte srcHeight = is.readByte();
                final byte flipX = is.readByte();
                final byte flipY = is.readByte();
                final Bounds tile = new Bounds();
                tile.tileId = tileId;
                tile.tileSetId = tileSetId;
                tile.srcX = srcX;
                tile.srcY = srcY;
                tile.srcWidth = srcWidth;
                tile.srcHeight = srcHeight;
                tile.flipX = flipX;
                tile.flipY = flipY;
                this.tiles[i] = tile;
            }
            // The object section is present only when this flag byte is 1; otherwise objects
            // becomes an empty array.
            final boolean hasObjects = is.readByte() == 1;
            if (hasObjects) {
                final int[][] offsets = new int[is.readInt()][];
                for (int i = 0; i < offsets.length; ++i) {
                    offsets[i] = new int[3];
                    offsets[i][0] = is.readShort();
                    offsets[i][1] = is.readShort();
                    offsets[i][2] = is.readShort();
                }
                final int objectCount = is.readInt();
                this.objects = new Point3[objectCount];
                for (int j = 0; j < objectCount; ++j) {
                    this.objects[j] = new Point3();
                    this.objects[j].mapX = is.readShort();
                    this.objects[j].mapY = is.readShort();
                    this.objects[j].mapType = is.readShort();
                    // Each object is moved by the offset registered for its type, and then its
                    // type is lowered by one, so type 1 becomes 0.
                    final int[] offset = findOffset(this.objects[j].mapType, offsets);
                    this.objects[j].mapX += offset[0];
                    this.objects[j].mapY += offset[1];
                    --this.objects[j].mapType;
                }
            }
            else {
                this.objects = new Point3[0];
            }
            final int layerCount = is.readInt();
            // Each layer is stored column by column, with every row of one column read before the
            // next column.
            this.layers = new short[layerCount][this.columns][this.rows];
            for (int layerIndex = 0; layerIndex < layerCount; ++layerIndex) {
                for (int col = 0; col < this.columns; ++col) {
                    for (int row = 0; row < this.rows; ++row) {
                        this.layers[layerIndex][col][row] = is.readShort();
                    }
                }
            }
            is.close();
        }
        catch (Exception e) {
            System.out.println(e.toString());
        }
        System.gc();
        return true;
    }





}
