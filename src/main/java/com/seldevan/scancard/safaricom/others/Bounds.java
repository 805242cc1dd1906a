/*
 * Holds an immutable rectangle given by its four edges plus a rotation value. It can only be
 * created through the nested Builder, because the constructor is private. Each Builder setter
 * returns the same builder so calls chain, and build copies whatever values are set at that
 * moment.
 */
package com.seldevan.scancard.safaricom.others;

public class Bounds {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int rotation;

    public int getTop() {
        return this.top;
    }

    public int getRight() {
        return this.right;
    }

    public int getLeft() {
        return this.left;
    }

    public int getWidth() {
        // Width and height are plain differences with no ordering check, so a right edge below the
        // left edge gives a negative width; e.g. left 50, right 950 gives 900.
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    /**
     * The frame's rotation, 0 to 3 for 0, 90, 180 and 270 degrees clockwise.
     */
    public int getRotation() {
        return rotation;
    }

    private Bounds(int left, int top, int right, int bottom, int rotation) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.rotation = rotation;
    }

    public static class Builder {
        private int left;
        private int top;
        private int right;
        private int bottom;
        private int rotation;

        /**
         * Any field never set stays 0, and the same builder can go on to build further instances.
         */
        public Bounds build() {
            return new Bounds(left, top, right, bottom, rotation);
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setBottom(int bottom) {
            this.bottom = bottom;
            return this;
        }

        public Builder setTop(int top) {
            this.top = top;
            return this;
        }

        public Builder setRight(int right) {
            this.right = right;
            return this;
        }

        public Builder setLeft(int left) {
            this.left = left;
            return this;
        }
    }
}
