/*
 * Keeps up to 20 unselected and 2 selected dots, packs their positions into flat float arrays, and
 * passes them to a RuntimeShader as uniforms together with colors, radii and a nearest-distance
 * measure; the shader is then set as the host view's RenderEffect. Dots are created, moved and
 * removed through public indices (0 to 19 for unselected, 20 and 21 for selected) or through their
 * tags, which tagIndexMap resolves to those indices. A Choreographer callback, posted from the
 * constructor, invalidates the host view every frame while running is true. For an HnFusionView
 * host, dispatchDraw then calls draw(), which rebuilds every uniform from the shared lists, arrays
 * and counts. start() and cancel() resume and stop that frame loop.
 */
package com.dorbebex.vieweffect.hnfusioneffect;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;

import com.dorbebex.vieweffect.hnvisualeffect.EffectResources;
import render.shader.ShaderUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class NaviPointEffect implements PointEffect {
    public static final int MAX_SELECTED_COUNT = 2;
    /**
     * Selected dots get public indices offset by this base, so 20 is the first selected dot and 21
     * the second; both stay below the limit of 22 that removeMinorBall and updateMinorBallPosition
     * check.
     */
    public static final int SELECTED_INDEX_BASE = 20;
    public static final String TAG = "NaviPointEffect";
    /**
     * A tag whose first underscore-separated part equals this, such as "current" or "current_1",
     * creates a selected dot.
     */
    public static final String CURRENT_TAG = "current";
    /**
     * Held weakly so the effect does not keep a detached view alive; each use checks get() for
     * null.
     */
    private final WeakReference<View> hostView;
    // shader resource
    private final String shaderSource;

    // pre-allocated effect data storage
    private final List<BallData> unselectedBalls;
    private final List<BallData> selectedBalls;
    /**
     * Flat x,y pairs for unselected dots, with pair i at slots 2i and 2i+1; 40 floats give room
     * for 20 dots, and only the first unselectedCount pairs are kept in step with unselectedBalls.
     */
    private final float[] unselectedPos;
    /**
     * Same layout for selected dots: 4 floats hold the two selected pairs, of which the first
     * selectedCount are in use.
     */
    private final float[] selectedPos;

    /**
     * Maps each tag to its public index; removals renumber the remaining entries so the map keeps
     * matching list positions.
     */
    private final Map<String, Integer> tagIndexMap;
    private final Choreographer choreographer;
    private final Choreographer.FrameCallback frameCallback;

    /**
     * True while frame callbacks are being scheduled; it starts true because the constructor posts
     * the first callback itself.
     */
    private boolean running;
    private RuntimeShader shader;

    private Color selectedColor;  // Selected color
    private Color selectedColorBackup;  // Backup selected color
    private Color unselectedColor;  // Non-selected color
    /**
     * Radii of the first and second selected slots, set on creation and by setSelectedColor;
     * recoverMinorBallAnimation reads them together with unselectRadius.
     */
    private float selectRadius1;
    private float selectRadius2;
    private float unselectRadius;
    private int unselectedCount;
    private int selectedCount;
    private boolean shouldRtl;
    /**
     * Sent to the shader as uK; closeMinorBallAnimation sets it to 0 and recoverMinorBallAnimation
     * derives it from the smallest radius.
     */
    private float animK = 0.0001f;  // set animation coefficient

    /**
     * Side outputs of findNearestDistance, read by draw right after that call: the second-smallest
     * distance and the side (-1, 0 or 1) on which the nearest dot lies.
     */
    private float secondDistance;
    private float direction;
    /**
     * Axis used for direction: 0 compares x coordinates, 1 compares y; it changes only when a
     * selected dot moves.
     */
    private int orientation;

    public NaviPointEffect(View view) {
        hostView = new WeakReference<>(view);
        // The shader text is read once here; the RuntimeShader itself is built lazily in draw.
        shaderSource = ShaderUtils.readTextFromRawFile(view.getContext(), EffectResources.Raw.naviPointShader);

        unselectedBalls = new ArrayList<>();
        selectedBalls = new ArrayList<>();
        unselectedPos = new float[40];
        selectedPos = new float[MAX_SELECTED_COUNT * 2];
        tagIndexMap = new HashMap<>();

        running = true;
        // Posting here starts the frame loop at once, so a start() call before any cancel()
        // returns early.
        choreographer = Choreographer.getInstance();
        frameCallback = new WeakFrameCallback(this);
        if (choreographer != null) {
            choreographer.postFrameCallback(frameCallback);
        }
    }

    private float distanceBetween(float x1, float y1, float x2, float y2) {
        return length(x1 - x2, y1 - y2);
    }

    private float length(float z, float w) {
        return (float) Math.sqrt(squaredLength(z, w));
    }

    // find minimum distance between selected point and unselected point.
    // this is used for shader.
    private float findNearestDistance() {
        // Distances are measured from the first selected slot (selectedPos[0], selectedPos[1]) to
        // each live unselected dot. With no unselected dots the result is Float.MAX_VALUE,
        // secondDistance stays Float.MAX_VALUE and direction stays 0.
        float distance;
        float minDistance = Float.MAX_VALUE;
        secondDistance = Float.MAX_VALUE;
        direction = 0.0f;

        if (selectedPos == null || unselectedPos == null) {
            Log.e(TAG, "mMainPos or mMinorPos is null");
            return Float.MAX_VALUE;
        }

        if (selectedPos.length < selectedCount * 2
                || unselectedPos.length < unselectedCount * 2) {
            Log.e(TAG, "mMainPos or mMinorPos length is not enough");
            return Float.MAX_VALUE;
        }
        // A max-heap seeded with two Float.MAX_VALUE entries holds the two smallest distances
        // seen, and its head is the larger of them, the second smallest. For distances 5, 3, 8: 5
        // replaces one MAX (head MAX), 3 replaces the other (head 5), and 8 is not below 5, so
        // secondDistance becomes 5 while the minimum is 3.
        PriorityQueue<Float> pq = new PriorityQueue<>(MAX_SELECTED_COUNT, Collections.reverseOrder());
        pq.offer(Float.MAX_VALUE);
        pq.offer(secondDistance);
        Float temp = pq.peek();
        for (int i = 0; i < unselectedCount; ++i) {
            distance = distanceBetween(selectedPos[0], selectedPos[1], unselectedPos[i * 2], unselectedPos[i * 2 + 1]);
            if (distance < minDistance) {
                minDistance = distance;
                // checks whether the dot lies before, at or after the selected dot along the orientation axis
                if (unselectedPos[i * 2 + orientation] < selectedPos[orientation]) {
                    // left
                    direction = -1.0f;
                } else if (unselectedPos[i * 2 + orientation] == selectedPos[orientation]) {
                    // middle
                    direction = 0.0f;
                } else {
                    // right
                    direction = 1.0f;
                }
            }
            if (temp != null && distance < temp) {
                pq.poll();
                pq.offer(distance);
            }
            temp = pq.peek();
        }
        // With a single unselected dot the head is still Float.MAX_VALUE, so secondDistance keeps
        // that value.
        if (temp != null) {
            secondDistance = temp;
        }

        return minDistance;
    }

    // initialize shader
    private void initShader() {
        shader = new RuntimeShader(shaderSource);
    }

    // set color and radius of the selected dots
    @Override
    public void setSelectedColor(int color, float radius) {
        // Stored both for selected dots created later and for both radius slots; the loop below
        // also repaints every existing selected dot.
        selectedColor = Color.valueOf(color);
        this.selectRadius1 = radius;
        selectedColorBackup = Color.valueOf(color);
        selectRadius2 = radius;

        if (this.selectedBalls == null) {
            Log.e(TAG, "mMainBallList is null");
            return;
        }
        for (int idx = 0; idx < selectedBalls.size(); ++idx) {
            if (selectedBalls.get(idx) != null) {
                selectedBalls.get(idx).color = Color.valueOf(color);
                selectedBalls.get(idx).radius = radius;
            }
        }
    }

    @Override
    public void setSelectedColorByTag(int color, float radius, String tag) {
        if (selectedBalls == null) {
            return;
        }

        if (tagIndexMap == null || !tagIndexMap.containsKey(tag)) {
            return;
        }

        Integer indexInteger = tagIndexMap.get(tag);
        // Only tags resolving to 20 through 20 + selectedCount - 1 are accepted, so the tag of an
        // unselected dot is ignored and nothing changes.
        if (indexInteger == null || indexInteger < SELECTED_INDEX_BASE
                || indexInteger >= SELECTED_INDEX_BASE + selectedCount) {
            return;
        }
        int index = indexInteger - SELECTED_INDEX_BASE;

        if (selectedBalls.get(index) != null) {
            selectedBalls.get(index).color = Color.valueOf(color);
            selectedBalls.get(index).radius = radius;
        }
    }

    // set color and radius of the unselected dots
    @Override
    public void setUnselectedColor(int color, float radius) {
        // draw reads these shared fields rather than the per-dot values in BallData, so the change
        // also applies to every unselected dot already created.
        unselectedColor = Color.valueOf(color);
        this.unselectRadius = radius;
    }

    // create a dot; tags starting with "current" create a selected dot
    @Override
    public int createDot(float x, float y, float radius, float width, String tag) {
        if (tag == null || tag.isEmpty()) {
            Log.e(TAG, "createDot failed: tag is null or empty");
            return -1;
        }

        // split drops trailing empty parts, so a tag made only of underscores, such as "__",
        // yields an empty array and is rejected below.
        String[] tagArray = tag.split("_");
        if (tagArray.length == 0) {
            Log.e(TAG, "createDot failed: invalid tag format");
            return -1;
        }

        if (CURRENT_TAG.equals(tagArray[0])) {
            if (selectedBalls.size() >= 2) {
                Log.e(TAG, "createDot failed, max selected ball count reached");
                return -1;
            } else {
                // The new index is the list size before adding, 0 or 1, so the first selected dot
                // sets selectRadius1 and the second sets selectRadius2.
                int index = selectedBalls.size();
                if (index == 0) {
                    selectRadius1 = radius;
                    Log.i(TAG, "mSelectRadius1, radius: " + selectRadius1);
                }
                if (index == 1) {
                    selectRadius2 = radius;
                    Log.i(TAG, "mSelectRadius2, radius: " + selectRadius2);
                }

                // selectedColor stays null until setSelectedColor runs, and draw then falls back
                // to its default color.
                BallData ball = new BallData(tag, new PointF(x, y), radius, selectedColor);
                selectedBalls.add(ball);
                selectedCount = selectedBalls.size();

                selectedPos[index * 2] = x;
                selectedPos[index * 2 + 1] = y;
                // A repeated tag re-points the map to the newest dot; the older dot stays in the
                // list and can then be reached only by index.
                tagIndexMap.put(tag, index + SELECTED_INDEX_BASE);
                return index + SELECTED_INDEX_BASE;
            }
        } else {
            // 20 dots match the 40 floats of unselectedPos.
            if (unselectedBalls.size() >= 20) {
                Log.e(TAG, "createDot failed, max unselected ball count reached");
                return -1;
            }

            // Each new unselected dot overwrites the shared radius, so in draw the radius of the
            // last created dot applies to all unselected dots.
            unselectRadius = radius;
            Log.i(TAG, "mUnselectRadius, radius: " + unselectRadius);
            BallData ball = new BallData(tag, new PointF(x, y), unselectRadius, unselectedColor);
            unselectedBalls.add(ball);
            unselectedCount = unselectedBalls.size();
            int index = unselectedBalls.size() - 1;
            unselectedPos[index * 2] = x;
            unselectedPos[index * 2 + 1] = y;
            tagIndexMap.put(tag, index);
            return index;
        }
    }

    // Resume the point animation
    @Override
    public void recoverMinorBallAnimation() {
        // Takes the smallest of the three radii and scales it by 0.08 / 12.5; radii 10, 12 and 8
        // give 8 * 0.08 / 12.5 = 0.0512.
        animK = Math.min(selectRadius1, selectRadius2);
        animK = Math.min(animK, unselectRadius);
        animK *= 0.08f;
        animK /= 12.5f;
        Log.i(TAG, "recoverMinorBallAnimation, mK: " + animK);
    }

    // Close the point animation
    @Override
    public void closeMinorBallAnimation() {
        animK = 0.0f;
        Log.i(TAG, "closeMinorBallAnimation, mK: " + animK);
    }

    @Override
    public void start() {
        // This guard keeps a second callback from being posted while one is already queued.
        if (running) {
            return;
        }

        running = true;
        if (choreographer != null) {
            choreographer.postFrameCallback(frameCallback);
        }
    }

    @Override
    public void cancel() {
        if (!running) {
            return;
        }

        running = false;
        // Removing the pending callback stops the loop at once; doFrame also checks running before
        // it reposts.
        if (choreographer != null) {
            choreographer.removeFrameCallback(frameCallback);
        }
    }

    @Override
    public void draw() {
        if (hostView == null || hostView.get() == null) {
            Log.e(TAG, "mHostView or mHostView.get() is null");
            return;
        }

        // initialize shader before running
        if (shader == null) {
            initShader();
        }

        // Must run before the uniforms are set, because it also fills secondDistance and
        // direction.
        float nearestDistance = findNearestDistance();

        if (shader == null || hostView.get() == null) {
            return;
        }

        int width = hostView.get().getWidth();
        int height = hostView.get().getHeight();
        // RTL is sent to the shader as 1 and LTR as -1.
        int shouldRtlLayout = shouldRtl ? 1 : -1;

        // Color.valueOf(int) reads ARGB, so 0xFFFFFF has alpha 0 and the fallback is fully
        // transparent white; with no selected dots both radii stay 0.
        Color selectedPointColor1 = Color.valueOf(0xFFFFFF);
        Color selectedPointColor2 = Color.valueOf(0xFFFFFF);
        float selectedRadius1 = 0.0f;
        float selectedRadius2 = 0.0f;

        List<BallData> selectedTmpList;
        if (selectedBalls != null) {
            // The reads below work on this copy, not on the live list.
            selectedTmpList = new ArrayList<>(selectedBalls);
        } else {
            selectedTmpList = new ArrayList<>();
        }

        // With one selected dot both shader slots take its radius and color.
        if (selectedTmpList.size() == 1 && selectedTmpList.get(0) != null) {
            BallData currentBall = selectedTmpList.get(0);
            selectedRadius1 = currentBall.radius;
            selectedRadius2 = currentBall.radius;
            selectedPointColor1 = currentBall.color;
            selectedPointColor2 = currentBall.color;
        }
        if (selectedTmpList.size() == MAX_SELECTED_COUNT && selectedTmpList.get(0) != null && selectedTmpList.get(1) != null) {
            BallData selectedBall1 = selectedTmpList.get(0);
            BallData selectedBall2 = selectedTmpList.get(1);
            selectedRadius1 = selectedBall1.radius;
            selectedRadius2 = selectedBall2.radius;
            selectedPointColor1 = selectedBall1.color;
            selectedPointColor2 = selectedBall2.color;
        }

        if (selectedPointColor1 == null) {
            selectedPointColor1 = Color.valueOf(0xFFFFFF);
        }
        if (selectedPointColor2 == null) {
            selectedPointColor2 = Color.valueOf(0xFFFFFF);
        }

        Color unselectedPointColor = Color.valueOf(0xFFFFFF);
        if (unselectedColor != null) {
            unselectedPointColor = unselectedColor;
        }

        // Each name must be declared in the shader source, since RuntimeShader rejects uniform
        // names it does not declare.
        shader.setFloatUniform("uResolution", width, height);
        shader.setFloatUniform("uSelectRadius1", selectedRadius1);
        shader.setFloatUniform("uSelectRadius2", selectedRadius2);
        shader.setFloatUniform("uUnselectRadius", unselectRadius);

        shader.setFloatUniform("uSelectedColor1", selectedPointColor1.red(), selectedPointColor1.green(), selectedPointColor1.blue(), selectedPointColor1.alpha());
        shader.setFloatUniform("uSelectedColor2", selectedPointColor2.red(), selectedPointColor2.green(), selectedPointColor2.blue(), selectedPointColor2.alpha());
        shader.setFloatUniform("uUnselectedColor", unselectedPointColor.red(), unselectedPointColor.green(), unselectedPointColor.blue(), unselectedPointColor.alpha());

        // The whole arrays are sent; the counts that follow tell how many leading pairs are in
        // use.
        shader.setFloatUniform("uUnselectedPos", unselectedPos);
        shader.setIntUniform("uUnselectedNum", unselectedCount);
        shader.setFloatUniform("uSelectedPos", selectedPos);
        shader.setIntUniform("uSelectedNum", selectedCount);
        shader.setFloatUniform("uShouldRTL", shouldRtlLayout);
        shader.setFloatUniform("uK", animK);

        shader.setFloatUniform("uDist", nearestDistance);
        shader.setFloatUniform("uSDist", secondDistance);
        shader.setFloatUniform("uDirect", direction);
        shader.setFloatUniform("uOri", orientation);

        // The host view's own rendered content is bound to the shader's uContent input, and the
        // effect is replaced on every draw.
        RenderEffect effects = RenderEffect.createRuntimeShaderEffect(shader, "uContent");
        hostView.get().setRenderEffect(effects);
    }

    // removing points
    @Override
    public boolean removeMinorBall(int index) {
        // 22 is SELECTED_INDEX_BASE + MAX_SELECTED_COUNT; indices 0 to 19 name unselected dots and
        // 20 or 21 name selected ones.
        if (index < 0 || index >= 22) {
            Log.e(TAG, "removeMinorBall, index out of range");
            return false;
        }
        if (unselectedBalls != null && index < unselectedBalls.size() && unselectedBalls.get(index) != null) {
            // drop the removed ball's tag so it no longer maps to a reused index
            tagIndexMap.remove(unselectedBalls.get(index).id);
            unselectedBalls.remove(index);
            unselectedCount = unselectedBalls.size();
            // Later dots shift down one place, so their positions are repacked and their tags
            // renumbered; removing index 1 of three dots moves the third dot to index 1. The pair
            // past the new count keeps its old values but lies outside unselectedCount.
            for (int i = 0; i < unselectedBalls.size(); ++i) {
                unselectedPos[i * 2] = unselectedBalls.get(i).position.x;
                unselectedPos[i * 2 + 1] = unselectedBalls.get(i).position.y;
                tagIndexMap.put(unselectedBalls.get(i).id, i);
            }

            Log.i(TAG, "removeMinorBall index = " + index);
            return true;
        } else if (selectedBalls != null && index >= SELECTED_INDEX_BASE
                && (index < selectedBalls.size() + SELECTED_INDEX_BASE)) {
            int selectedIndex = index - SELECTED_INDEX_BASE;
            if (selectedBalls.get(selectedIndex) != null) {
                tagIndexMap.remove(selectedBalls.get(selectedIndex).id);
                selectedBalls.remove(selectedIndex);
                selectedCount = selectedBalls.size();
                // Removing 20 while 21 exists moves the second selected dot into slot 20 and
                // remaps its tag to 20.
                for (int i = 0; i < selectedBalls.size(); ++i) {
                    selectedPos[i * 2] = selectedBalls.get(i).position.x;
                    selectedPos[i * 2 + 1] = selectedBalls.get(i).position.y;
                    tagIndexMap.put(selectedBalls.get(i).id, i + SELECTED_INDEX_BASE);
                }
            }
            Log.i(TAG, "removeMinorBall index = " + index);
            return true;
        }
        return false;
    }

    @Override
    public boolean removeMinorBall(String tag) {
        if (tagIndexMap == null || !tagIndexMap.containsKey(tag)) {
            Log.e(TAG, "removeMinorBall failed, tag not exist");
            return false;
        }

        Integer index = tagIndexMap.get(tag);
        if (index == null) {
            tagIndexMap.remove(tag);
            Log.e(TAG, "removeMinorBall failed, tag's index is null");
            return false;
        }

        // Delegates with the stored public index, so the same range check and renumbering apply.
        return removeMinorBall(index);
    }

    //removeAll the point
    @Override
    public void removeAllBall() {
        // The position arrays are not cleared; resetting both counts to 0 is what marks them empty
        // for findNearestDistance and for the counts sent in draw.
        if (unselectedBalls != null) {
            unselectedBalls.clear();
        }
        if (selectedBalls != null) {
            selectedBalls.clear();
        }
        if (tagIndexMap != null) {
            tagIndexMap.clear();
        }
        unselectedCount = 0;
        selectedCount = 0;

        Log.i(TAG, "removeAllBall");
    }

    // set should layout mode, rtl or ltr
    @Override
    public void setShouldRTL(boolean shouldRtl) {
        this.shouldRtl = shouldRtl;
        Log.i(TAG, "setShouldRTL, mShouldRtlLayout: " + this.shouldRtl);
    }


    @Override
    public boolean updateMinorBallPosition(float x, float y, String tag) {
        if (tagIndexMap == null) {
            Log.e(TAG, "updateMinorBallPosition failed, mTagIndexMap is null");
            return false;
        }

        if (!tagIndexMap.containsKey(tag)) {
            Log.e(TAG, "updateMinorBallPosition failed, tag not exist");
            return false;
        }

        Integer index = tagIndexMap.get(tag);
        if (index == null) {
            tagIndexMap.remove(tag);
            Log.e(TAG, "updateMinorBallPosition failed, tag's index is null");
            return false;
        }

        // Delegates with the public index; a move never changes the tag map.
        return updateMinorBallPosition(x, y, index);
    }


    // position of the point in the View
    @Override
    public boolean updateMinorBallPosition(float x, float y, int index) {
        if (index < 0 || index >= 22) {
            Log.e(TAG, "updateMinorBallPosition, index out of range");
            return false;
        }

        // Unselected indices are tested first; 20 or 21 can never pass this test because the list
        // holds at most 20 dots.
        if (unselectedBalls != null && index < unselectedBalls.size() && unselectedBalls.get(index) != null) {

            unselectedBalls.get(index).position = new PointF(x, y);

            unselectedPos[index * 2] = x;
            unselectedPos[index * 2 + 1] = y;
            return true;
        } else if (selectedBalls != null && index >= SELECTED_INDEX_BASE &&
                (index < selectedBalls.size() + SELECTED_INDEX_BASE)) {
            int selectedIndex = index - SELECTED_INDEX_BASE;
            if (selectedBalls.get(selectedIndex) != null) {
                // An unchanged position returns early, so orientation keeps its last value.
                if (selectedPos[selectedIndex * 2] == x && selectedPos[selectedIndex * 2 + 1] == y) {
                    return true;
                }

                // The axis checks below compare against the old stored coordinates, so they must
                // run before selectedPos is overwritten. Moving from (10, 50) to (30, 50) sets
                // orientation 0; a diagonal move matches neither test and leaves orientation
                // unchanged.
                selectedBalls.get(selectedIndex).position = new PointF(x, y);
                // if the ball moves along the horizontal axis
                if (selectedPos[selectedIndex * 2 + 1] - y == 0.0f) {
                    orientation = 0;
                }
                // if the ball moves along the vertical axis
                else if (selectedPos[selectedIndex * 2] - x == 0.0f) {
                    orientation = 1;
                }

                selectedPos[selectedIndex * 2] = x;
                selectedPos[selectedIndex * 2 + 1] = y;
                return true;
            }
        }
        Log.e(TAG, "updateMinorBallPosition failed, ball not found");
        return false;
    }

    private float squaredLength(float z, float w) {
        return z * z + w * w;
    }

    /**
     * Per-dot record: position is read when arrays are repacked after a removal, id when tags are
     * renumbered, and radius and color are read by draw only for selected dots.
     */
    static class BallData {
        public String id;
        public PointF position;
        public float radius;
        public Color color;

        public BallData(String id, PointF position, float radius, Color color) {
            this.id = id;
            this.position = position;
            this.radius = radius;
            this.color = color;
        }
    }

    /**
     * Holds the effect weakly so the Choreographer's queued callback does not keep it alive; once
     * it is collected, doFrame returns without reposting and the loop ends.
     */
    private static class WeakFrameCallback implements Choreographer.FrameCallback {
        private final WeakReference owner;

        public WeakFrameCallback(NaviPointEffect impl) {
            owner = new WeakReference<>(impl);
        }

        @Override
        public void doFrame(long l) {
            // check effect is destroyed
            NaviPointEffect effect = (NaviPointEffect) owner.get();
            if (effect == null) {
                return;
            }

            // refresh view
            if (effect.hostView.get() != null) {
                // postInvalidate queues a redraw of the host from any thread; for an HnFusionView
                // host, dispatchDraw then calls draw() and refreshes the uniforms.
                effect.hostView.get().postInvalidate();
            }

            // schedule next frame
            if (effect.choreographer != null && effect.running) {
                effect.choreographer.postFrameCallback(this);
            }
        }
    }
}
