package com.seldevan.scancard.safaricom.others;

/**
 * Immutable integer rectangle that can only be created through Builder.
 */
public class Bounds {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public int getTop() {
        return this.top;
    }

    public int getRight() {
        return this.right;
    }

    public int getLeft() {
        return this.left;
    }

    private Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Any side that is not set stays 0. Nothing checks that left is at most right or that top is
     * at most bottom.
     */
    public static class Builder {
        private int left;
        private int top;
        private int right;
        private int bottom;

        public Bounds build() {
            return new Bounds(left, top, right, bottom);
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
