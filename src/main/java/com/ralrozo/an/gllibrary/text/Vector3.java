/*
 * Holds plain x, y, z floats, zero by default, plus a MeshBatch reference.
 */
package com.ralrozo.an.gllibrary.text;

public class Vector3 {
    public float x = 0.0f;
    public float y = 0.0f;
    public float z = 0.0f;
    MeshBatch transform;
}
