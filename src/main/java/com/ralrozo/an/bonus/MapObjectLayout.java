package com.ralrozo.an.bonus;

import com.ralrozo.an.gllibrary.sprite2.SpriteRenderer2;
import com.ralrozo.an.map.Projector;

class MapObjectLayout {
    /**
     * Map coordinates of the ten objects, in the same index order as imageNames.
     */
    private static final int[][] positions = new int[][]{
            new int[]{2280,2770},
            new int[]{2580,2820},
            new int[]{3494,2380},
            new int[]{3250,1930},
            new int[]{2301,2011},
            new int[]{3989,1407},
            new int[]{3126,1805},
            new int[]{3938,2405},
            new int[]{3525,1900},
            new int[]{4390,2332},
    };
    private static final String[] imageNames = new String[]{
            "azlec_2.png",
            "christ_1.png",
            "egypt_4.png",
            "et_5.png",
            "ls_3.png",
            "map obje 9.png",
            "mapobj8.png",
            "mapobj_10.png",
            "rman_6.png",
            "tm_7.png",
    };
    /**
     * One shared projector. Each object reads its outX..outHeight right after updateRect, before
     * the next object overwrites them.
     */
    private static final Projector box = new Projector();

    /**
     * Each sprite is drawn at half its atlas frame size, with pivot (0.5, 0.9), at its fixed map
     * position.
     */
    public static void drawMapObjects(){
        for(int i=0;i<10;i++){
            float []vals=SpriteRenderer2.getFrameSize(68770819, MapObjectLayout.imageNames[i]);
            MapObjectLayout.box.updateRect(MapObjectLayout.positions[i][0],MapObjectLayout.positions[i][1],vals[0]*0.5f, vals[1]*0.5f,0.5f,0.9f);
            // Objects whose projected rectangle does not meet the view are skipped without
            // drawing.
            if (!GateRenderer.intersectsRect(box.outX, box.outY, box.outWidth, box.outHeight, 0.5f, 0.9f)) {
                continue;
            }
            SpriteRenderer2.drawAtlasFrame(68770819,MapObjectLayout.imageNames[i], false,
                    MapObjectLayout.box.outX,
                    MapObjectLayout.box.outY,
                    MapObjectLayout.box.outWidth,
                    MapObjectLayout.box.outHeight,
                    1.0f, 0.5f,0.9f);

        }
    }
}
