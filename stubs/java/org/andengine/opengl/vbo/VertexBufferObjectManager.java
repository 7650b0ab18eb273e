// Stand-in for AndEngine's VertexBufferObjectManager (an empty holder).
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
