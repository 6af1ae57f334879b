/*
 * Fills five shared keyframe presets (idle, walk, attack, hurt, death) inside initPresets. The
 * method first calls CharacterAnimator.load(), then gives every preset its track id list. Only
 * after all five are allocated does it go preset by preset, selecting a track and adding one
 * keyframe to it, sometimes followed by configureKeyframe on the id just added. The presets are
 * static and final, so every caller shares the same five instances and sees whatever initPresets
 * has put into them.
 */
package com.ralrozo.an.animation;

public class AnimationPresets {
   /**
    * Created empty when the class loads; they hold no tracks or keyframes until initPresets runs.
    */
   public static final KeyframeAnimator idleFrames = new KeyframeAnimator();
   public static final KeyframeAnimator walkFrames = new KeyframeAnimator();
   public static final KeyframeAnimator attackFrames = new KeyframeAnimator();
   public static final KeyframeAnimator hurtFrames = new KeyframeAnimator();
   public static final KeyframeAnimator deathFrames = new KeyframeAnimator();

   public static void initPresets() {
      // Runs before any preset is allocated or given keyframes.
      CharacterAnimator.load();

      // Each preset gets its own id list. The same id, such as 11, appears in several presets, and
      // the order differs: idle lists 14 before 13, while walk lists 13 before 14.
      KeyframeAnimator animator = idleFrames;
      int[] trackIds = new int[]{0, 11, 14, 13};
      animator.allocateTracks(trackIds);
      animator = walkFrames;
      trackIds = new int[]{0, 11, 13, 14};
      animator.allocateTracks(trackIds);
      animator = attackFrames;
      // attackFrames takes its ids directly through allocateTracks. No keyframe is added for its
      // track 11 here.
      animator.allocateTracks(0, 11, 10, 8, 9);
      animator = hurtFrames;
      trackIds = new int[]{0, 11, 12, 13};
      animator.allocateTracks(trackIds);
      animator = deathFrames;
      trackIds = new int[]{0, 11, 13};
      animator.allocateTracks(trackIds);
      animator = idleFrames;
      // In idle, tracks 0, 11, 14 and 13 each get one keyframe. All but track 0 are then passed to
      // configureKeyframe under the same id their keyframe was added with.
      animator.selectTrack(0, 3, 1);
      animator.addKeyframe(0, -1712082339, 80.0F, 100.0F, 40.0F, 40.0F, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 1, -1712082339);
      animator.selectTrack(11, 3, 1);
      animator.addKeyframe(0, 936035740, 50.0F, 100.0F, 40.0F, 40.0F, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 936035740);
      animator.configureKeyframe(936035740, 1, 16, false, 0, 16.0F, false, false);
      animator.selectTrack(14, 3, 1);
      animator.addKeyframe(0, -302169732, 50.0F, 100.0F, 40.0F, 40.0F, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, -302169732);
      animator.configureKeyframe(-302169732, 1, 16, false, 0, 160.0F, false, false);
      animator.selectTrack(13, 3, 1);
      animator.addKeyframe(0, -86567778, 50.0F, 100.0F, 40.0F, 40.0F, 0.5F, 1.0F, 1.0F, 1.0F, 6.0F, 6, -86567778);
      animator.configureKeyframe(-86567778, 1, 6, true, 0, 6.0F, false, false);
      animator = walkFrames;
      animator.selectTrack(0, 3, 1);
      animator.addKeyframe(0, -2013236292, 50.0F, 100.0F, 40.0F, 40.0F, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, -2013236292);
      animator.configureKeyframe(-2013236292, 1, 8, false, 0, 8.0F, false, false);
      animator.selectTrack(14, 3, 1);
      animator.addKeyframe(0, -862248859, 50.0F, 100.0F, 40.0F, 40.0F, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, -2013236292);
      animator.configureKeyframe(-862248859, 1, 16, false, 0, 8.0F, false, false);
      animator.selectTrack(13, 3, 1);
      animator.addKeyframe(0, -1264954993, 50.0F, 100.0F, 40.0F, 40.0F, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, -1264954993);
      animator.configureKeyframe(-1264954993, 1, 8, false, 0, 8.0F, false, false);
      animator.selectTrack(11, 3, 1);
      animator.addKeyframe(0, 870057531, 50.0F, 100.0F, 40.0F, 40.0F, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, 870057531);
      animator.configureKeyframe(870057531, 1, 8, true, 0, 8.0F, false, false);
      // Death adds three keyframes and calls configureKeyframe on none of them. Tracks 0 and 11
      // reuse one id, as do tracks 0, 11 and both track 12 entries in hurt below.
      animator = deathFrames;
      animator.selectTrack(0, 3, 1);
      animator.addKeyframe(0, 1992447242, 240.0F, 105.0F, 65.0F, 65.0F, 0.5F, 1.0F, 1.0F, 1.0F, 1.0F, 1, 1992447242);
      animator.selectTrack(11, 3, 1);
      animator.addKeyframe(0, 1992447242, 240.0F, 105.0F, 60.0F, 60.0F, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 1992447242);
      animator.selectTrack(13, 3, 1);
      animator.addKeyframe(0, 1794156630, 240.0F, 105.0F, 90.0F, 90.0F, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, 1794156630);
      animator = hurtFrames;
      animator.selectTrack(0, 3, 1);
      animator.addKeyframe(0, -952759878, 240.0F, 108.0F, 65.0F, 65.0F, 0.5F, 1.0F, 1.0F, 1.0F, 1.0F, 1, -952759878);
      animator.selectTrack(11, 3, 1);
      animator.addKeyframe(0, -952759878, 240.0F, 74.0F, 50.0F, 50.0F, 0.5F, 0.5F, 1.0F, 2.0F, 8.0F, 16, -952759878);
      // Track 12 is selected twice, with 1 and then 2 as the second argument instead of the 3 used
      // elsewhere, and each selection gets its own keyframe. The two keyframes differ only in the
      // third argument, 300 versus 10.
      animator.selectTrack(12, 1, 1);
      animator.addKeyframe(0, -952759878, 300.0F, 74.0F, 50.0F, 50.0F, 0.5F, 0.5F, 1.0F, 2.0F, 8.0F, 16, -952759878);
      animator.selectTrack(12, 2, 1);
      animator.addKeyframe(0, -952759878, 10.0F, 74.0F, 50.0F, 50.0F, 0.5F, 0.5F, 1.0F, 2.0F, 8.0F, 16, -952759878);
      animator.selectTrack(13, 3, 1);
      animator.addKeyframe(0, -1151050490, 240.0F, 74.0F, 50.0F, 50.0F, 0.5F, 0.5F, 1.0F, 2.0F, 8.0F, 16, -1151050490);
      animator = attackFrames;
      animator.selectTrack(0, 3, 1);
      animator.addKeyframe(0, -1032254056, 240.0F, 100.0F, 64.0F, 64.0F, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 16, -1032254056);
      animator.selectTrack(8, 3, 1);
      animator.addKeyframe(0, -1032254056, 240.0F, 100.0F, 64.0F, 64.0F, 0.5F, 1.0F, 1.0F, 2.0F, 8.0F, 8, -1032254056);
      animator.selectTrack(9, 3, 1);
      animator.addKeyframe(0, 1390127856, 240.0F, 100.0F, 64.0F, 64.0F, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, 1390127856);
      animator.selectTrack(10, 3, 1);
      animator.addKeyframe(0, -1994497111, 240.0F, 100.0F, 64.0F, 64.0F, 0.5F, 1.0F, 1.0F, 1.0F, 8.0F, 8, -1994497111);
      // Attack is the only preset that calls switchTrack, after all four of its keyframes exist.
      // The closing configureKeyframe targets the id shared by tracks 0 and 8, and it is the only
      // call that passes -1 as its fifth argument.
      animator.switchTrack(0, 3, 240, 240);
      animator.configureKeyframe(-1032254056, 1, 16, true, -1, 10.0F, false, false);
   }
}
