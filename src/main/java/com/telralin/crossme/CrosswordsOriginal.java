/*
 * Defines the crossword catalogue for this game variant and decides which crosswords are open to
 * the player. Each initPack method appends its crosswords to the inherited crosswords list through
 * add, which fills every entry from CrosswordsOriginalData. initPackRandom appends RandomCrossword
 * entries without that data step. updateOpenedCws rebuilds the inherited openedIds from purchases
 * and launch preferences, and it uses getCrosswords to read back the packs the init methods built,
 * so those methods must have run first for the opened set to be complete. Puzzle progress is saved
 * and loaded as per-id integer lists in Preferences.
 */
package com.telralin.crossme;

import android.content.Context;

import com.telralin.crossme.billing.BillingUtils;
import com.telralin.crossme.billing.Consts;
import com.telralin.crossme.utils.Preferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Supplies the fixed id lists, default counts and puzzle storage for the hooks that the Crosswords
 * base class declares. The fields context, crosswords and openedIds come from that base class.
 */
public class CrosswordsOriginal extends Crosswords
{
    public CrosswordsOriginal(Context context)
    {
        super(context);
    }

    /**
     * Maps a pack id to a fixed crossword count. Ids outside 0 to 7 fall to the default branch and
     * return 0. For example, pack 0 gives 10, which equals the ten ids that initPackFree adds.
     */
    @Override
    protected int getDefaultCrosswordsCount(int aPackId)
    {
        int cwCount = 0;
        switch(aPackId)
        {
            case 0:
                cwCount = 10;
                break;

            case 1:
                cwCount = 20;
                break;

            case 2:
                cwCount = 17;
                break;

            case 3:
                cwCount = 20;
                break;

            case 4:
                cwCount = 18;
                break;

            case 5:
                cwCount = 20;
                break;

            case 6:
                cwCount = 23;
                break;

            case 7:
                cwCount = 21;
                break;

            default:
                break;
        }
        return cwCount;
    }

    @Override
    public void updateOpenedCws()
    {
        // Clearing first means each call rebuilds the set from scratch, so an id opened on an
        // earlier call stays open only if a rule below adds it again.
        openedIds.clear();
        // A premium purchase opens every entry now in crosswords, random ones included, and skips
        // all the pack rules below.
        if(BillingUtils.isPurchased(context, "premium"))
        {
            for(Crossword cw : crosswords)
            {
                openedIds.add(cw.id);
            }
        }
        else
        {
            // Without premium, pack 0 is always open.
            ArrayList<Crossword> cws = getCrosswords(0);
            for(Crossword cw : cws)
            {
                openedIds.add(cw.id);
            }
            // When getIsFirstLaunchOld2 is false, all of pack 1 opens plus a fixed sample of the
            // other packs. The twelve ids are the first two added by initPack2 through initPack7
            // in turn: 147 and 112 from pack 2, 58 and 65 from pack 3, and so on up to 83 and 85
            // from pack 7.
            if(!Preferences.getIsFirstLaunchOld2(context))
            {
                cws = getCrosswords(1);
                for(Crossword cw : cws)
                {
                    openedIds.add(cw.id);
                }
                openedIds.addAll(Arrays.asList(
                    new Integer[]{147, 112, 58,
                        65,  77, 148,
                        104, 60, 78,
                        47,  83, 85}));
            }
            else
            {
                // Otherwise only part of pack 1 opens. The ids 97, 64, 93, 96, 110 and 89 are the
                // first six that initPack1 adds.
                openedIds.addAll(Arrays.asList(
                    new Integer[]{97, 64, 93,
                        96, 110, 89}));
            }

            // Packs 0 and 1 are handled above, so the loop starts at 2. Each pack from 2 to
            // getLevelsCount() - 1 opens when the purchase named by Consts.ITEM_LEVELS at the same
            // index is recorded. Consts.ITEM_LEVELS therefore needs an entry for every index below
            // getLevelsCount().
            for(int i = 2; i < getLevelsCount(); i++)
            {
                if(BillingUtils.isPurchased(context, Consts.ITEM_LEVELS[i]))
                {
                    ArrayList<Crossword> cws1 = getCrosswords(i);
                    for(Crossword cw : cws1)
                    {
                        openedIds.add(cw.id);
                    }
                }
            }            
        }
    }

    /**
     * Creates a crossword with the given id and level, lets CrosswordsOriginalData fill its
     * content, and appends it. The order of add calls is therefore the order of the entries in
     * crosswords.
     */
    protected void add(int aId, int aLevel)
    {
        Crossword cw = new Crossword(aId, aLevel);
        CrosswordsOriginalData.setData(cw);
        crosswords.add(cw);
    }

    /**
     * Appends a RandomCrossword of the given level and type. Unlike add, no CrosswordsOriginalData
     * step runs here.
     */
    protected void addRandom(int aLevel, int aType)
    {
        RandomCrossword rcw = new RandomCrossword(aLevel, aType);
        crosswords.add(rcw);
    }

    /**
     * Builds pack 0 with ten ids. All of them open without any purchase in updateOpenedCws.
     */
    @Override
    protected void initPackFree(int aLevel)
    {
        add(39, aLevel);
        add(51, aLevel);
        add(52, aLevel);
        add(30, aLevel);
        add(34, aLevel);
        add(99, aLevel);
        add(12, aLevel);
        add(50, aLevel);
        add(109, aLevel);
        add(73, aLevel);
    }

    /**
     * Builds pack 1. updateOpenedCws names 97, 64, 93, 96, 110 and 89 by value, and these match
     * the first six entries here. Changing or removing those entries here does not change that
     * list, so the two must be kept in step by hand.
     */
    @Override
    protected void initPack1(int aLevel)
    {
        add(97, aLevel);
        add(64, aLevel);
        add(93, aLevel);
        add(96, aLevel);
        add(110, aLevel);
        add(89, aLevel);
        add(57, aLevel);
        add(98, aLevel);
        add(36, aLevel);
        add(90, aLevel);
        add(33, aLevel);
        add(61, aLevel);
        add(15, aLevel);
        add(59, aLevel);
        add(100, aLevel);
        add(103, aLevel);
        add(38, aLevel);
        add(56, aLevel);
        add(37, aLevel);
        add(92, aLevel);
        add(154, aLevel);
        add(149, aLevel);
        add(158, aLevel);
        add(151, aLevel);
        add(155, aLevel);
        add(156, aLevel);
        add(203, aLevel);
        add(205, aLevel);
        add(206, aLevel);
        add(209, aLevel);
        add(210, aLevel);
        add(214, aLevel);
        add(215, aLevel);
        add(225, aLevel);
        add(227, aLevel);
        add(229, aLevel);
        add(261, aLevel);
        add(230, aLevel);
        add(231, aLevel);
        add(232, aLevel);
        add(238, aLevel);
        add(240, aLevel);
        add(241, aLevel);
        add(243, aLevel);
        add(244, aLevel);
        add(245, aLevel);
        add(247, aLevel);
        add(248, aLevel);
        add(262, aLevel);
        add(337, aLevel);
        add(324, aLevel);
        add(326, aLevel);
        add(356, aLevel);
        add(364, aLevel);
        add(391, aLevel);
        add(338, aLevel);
        add(388, aLevel);
        add(339, aLevel);
        add(328, aLevel);
        add(333, aLevel);
        add(334, aLevel);
        add(342, aLevel);
        add(363, aLevel);
        add(343, aLevel);
        add(330, aLevel);
        add(332, aLevel);
        add(393, aLevel);
        add(395, aLevel);
        add(414, aLevel);
        add(397, aLevel);
        add(398, aLevel);
        add(418, aLevel);
    }

    /**
     * Builds pack 2. Its first two ids, 147 and 112, are also written out in updateOpenedCws and
     * must stay in step with this list.
     */
    @Override
    protected void initPack2(int aLevel)
    {
        add(147, aLevel);
        add(112, aLevel);
        add(114, aLevel);
        add(115, aLevel);
        add(117, aLevel);
        add(118, aLevel);
        add(119, aLevel);
        add(122, aLevel);
        add(123, aLevel);
        add(130, aLevel);
        add(131, aLevel);
        add(127, aLevel);
        add(133, aLevel);
        add(134, aLevel);
        add(142, aLevel);
        add(143, aLevel);
        add(145, aLevel);
        add(150, aLevel);
        add(157, aLevel);
        add(161, aLevel);
        add(164, aLevel);
        add(193, aLevel);
        add(213, aLevel);
        add(221, aLevel);
        add(222, aLevel);
        add(223, aLevel);
        add(224, aLevel);
        add(226, aLevel);
        add(228, aLevel);
        add(204, aLevel);
        add(211, aLevel);
        add(167, aLevel);
        add(235, aLevel);
        add(239, aLevel);
        add(242, aLevel);
        add(246, aLevel);
        add(253, aLevel);
        add(259, aLevel);
        add(267, aLevel);
        add(268, aLevel);
        add(266, aLevel);
        add(271, aLevel);
        add(274, aLevel);
        add(277, aLevel);
        add(236, aLevel);
        add(281, aLevel);
        add(289, aLevel);
        add(327, aLevel);
        add(297, aLevel);
        add(325, aLevel);
        add(366, aLevel);
        add(376, aLevel);
        add(344, aLevel);
        add(345, aLevel);
        add(346, aLevel);
        add(340, aLevel);
        add(386, aLevel);
        add(336, aLevel);
        add(359, aLevel);
        add(431, aLevel);
        add(433, aLevel);
        add(439, aLevel);
        add(446, aLevel);
        add(435, aLevel);
        add(436, aLevel);
        add(427, aLevel);
        add(425, aLevel);
        add(419, aLevel);
        add(420, aLevel);
        add(421, aLevel);
        add(394, aLevel);
    }

    /**
     * Builds pack 3. Its leading ids, 58 and 65, are repeated by value in updateOpenedCws.
     */
    @Override
    protected void initPack3(int aLevel)
    {
        add(58, aLevel);
        add(65, aLevel);
        add(88, aLevel);
        add(101, aLevel);
        add(20, aLevel);
        add(21, aLevel);
        add(25, aLevel);
        add(81, aLevel);
        add(9, aLevel);
        add(105, aLevel);
        add(79, aLevel);
        add(108, aLevel);
        add(49, aLevel);
        add(106, aLevel);
        add(102, aLevel);
        add(2, aLevel);
        add(107, aLevel);
        add(68, aLevel);
        add(55, aLevel);
        add(8, aLevel);
        add(152, aLevel);
        add(153, aLevel);
        add(195, aLevel);
        add(197, aLevel);
        add(198, aLevel);
        add(199, aLevel);
        add(200, aLevel);
        add(207, aLevel);
        add(208, aLevel);
        add(212, aLevel);
        add(217, aLevel);
        add(219, aLevel);
        add(220, aLevel);
        add(234, aLevel);
        add(251, aLevel);
        add(258, aLevel);
        add(273, aLevel);
        add(269, aLevel);
        add(252, aLevel);
        add(270, aLevel);
        add(263, aLevel);
        add(278, aLevel);
        add(280, aLevel);
        add(299, aLevel);
        add(300, aLevel);
        add(292, aLevel);
        add(306, aLevel);
        add(283, aLevel);
        add(375, aLevel);
        add(379, aLevel);
        add(377, aLevel);
        add(329, aLevel);
        add(331, aLevel);
        add(335, aLevel);
        add(341, aLevel);
        add(355, aLevel);
        add(360, aLevel);
        add(389, aLevel);
        add(365, aLevel);
        add(405, aLevel);
        add(408, aLevel);
        add(410, aLevel);
        add(416, aLevel);
        add(413, aLevel);
        add(293, aLevel);
        add(294, aLevel);
        add(295, aLevel);
        add(296, aLevel);
        add(298, aLevel);
        add(380, aLevel);
        add(381, aLevel);
    }

    /**
     * Builds pack 4. Its opening pair, 77 and 148, also appears in updateOpenedCws.
     */
    @Override
    protected void initPack4(int aLevel)
    {
        add(77, aLevel);
        add(148, aLevel);
        add(111, aLevel);
        add(113, aLevel);
        add(116, aLevel);
        add(120, aLevel);
        add(121, aLevel);
        add(124, aLevel);
        add(125, aLevel);
        add(126, aLevel);
        add(128, aLevel);
        add(129, aLevel);
        add(132, aLevel);
        add(135, aLevel);
        add(136, aLevel);
        add(137, aLevel);
        add(140, aLevel);
        add(144, aLevel);
        add(159, aLevel);
        add(165, aLevel);
        add(160, aLevel);
        add(162, aLevel);
        add(194, aLevel);
        add(196, aLevel);
        add(201, aLevel);
        add(202, aLevel);
        add(191, aLevel);
        add(192, aLevel);
        add(218, aLevel);
        add(176, aLevel);
        add(233, aLevel);
        add(237, aLevel);
        add(249, aLevel);
        add(250, aLevel);
        add(254, aLevel);
        add(255, aLevel);
        add(256, aLevel);
        add(257, aLevel);
        add(260, aLevel);
        add(264, aLevel);
        add(265, aLevel);
        add(276, aLevel);
        add(279, aLevel);
        add(282, aLevel);
        add(285, aLevel);
        add(286, aLevel);
        add(290, aLevel);
        add(291, aLevel);
        add(302, aLevel);
        add(303, aLevel);
        add(304, aLevel);
        add(305, aLevel);
        add(287, aLevel);
        add(308, aLevel);
        add(309, aLevel);
        add(310, aLevel);
        add(311, aLevel);
        add(402, aLevel);
        add(406, aLevel);
        add(411, aLevel);
        add(412, aLevel);
        add(409, aLevel);
        add(426, aLevel);
    }

    /**
     * Builds pack 5. Its first two ids, 104 and 60, are duplicated in updateOpenedCws.
     */
    @Override
    protected void initPack5(int aLevel)
    {
        add(104, aLevel);
        add(60, aLevel);
        add(22, aLevel);
        add(69, aLevel);
        add(4, aLevel);
        add(23, aLevel);
        add(94, aLevel);
        add(7, aLevel);
        add(76, aLevel);
        add(70, aLevel);
        add(24, aLevel);
        add(32, aLevel);
        add(62, aLevel);
        add(67, aLevel);
        add(74, aLevel);
        add(66, aLevel);
        add(80, aLevel);
        add(72, aLevel);
        add(75, aLevel);
        add(18, aLevel);
        add(166, aLevel);
        add(168, aLevel);
        add(175, aLevel);
        add(190, aLevel);
        add(216, aLevel);
        add(182, aLevel);
        add(185, aLevel);
        add(272, aLevel);
        add(275, aLevel);
        add(284, aLevel);
        add(288, aLevel);
        add(301, aLevel);
        add(312, aLevel);
        add(313, aLevel);
        add(314, aLevel);
        add(307, aLevel);
        add(320, aLevel);
        add(358, aLevel);
        add(378, aLevel);
        add(383, aLevel);
        add(370, aLevel);
        add(371, aLevel);
        add(385, aLevel);
        add(372, aLevel);
        add(384, aLevel);
        add(349, aLevel);
        add(354, aLevel);
        add(357, aLevel);
        add(449, aLevel);
    }

    /**
     * Builds pack 6. Its first two ids, 78 and 47, are listed again in updateOpenedCws.
     */
    @Override
    protected void initPack6(int aLevel)
    {
        add(78, aLevel);
        add(47, aLevel);
        add(3, aLevel);
        add(14, aLevel);
        add(11, aLevel);
        add(17, aLevel);
        add(6, aLevel);
        add(19, aLevel);
        add(26, aLevel);
        add(27, aLevel);
        add(40, aLevel);
        add(28, aLevel);
        add(42, aLevel);
        add(45, aLevel);
        add(0, aLevel);
        add(13, aLevel);
        add(87, aLevel);
        add(82, aLevel);
        add(91, aLevel);
        add(95, aLevel);
        add(146, aLevel);
        add(138, aLevel);
        add(139, aLevel);
        add(163, aLevel);
        add(169, aLevel);
        add(170, aLevel);
        add(173, aLevel);
        add(174, aLevel);
        add(186, aLevel);
        add(177, aLevel);
        add(178, aLevel);
        add(181, aLevel);
        add(172, aLevel);
        add(183, aLevel);
        add(184, aLevel);

        add(361, aLevel); // 36
        add(362, aLevel); // 37
        add(353, aLevel); // 38
        add(319, aLevel); // 39
        add(321, aLevel); // 40
        add(322, aLevel); // 41
        add(390, aLevel); // 42
        add(351, aLevel); // 43
        add(318, aLevel); // 44
        add(323, aLevel); // 45
        add(392, aLevel); // 46
        add(415, aLevel); // 47
    }

    /**
     * Builds pack 7. Its first two ids, 83 and 85, end the fixed list in updateOpenedCws.
     */
    @Override
    protected void initPack7(int aLevel)
    {
        add(83, aLevel);
        add(85, aLevel);
        add(48, aLevel);
        add(86, aLevel);
        add(84, aLevel);
        add(63, aLevel);
        add(43, aLevel);
        add(41, aLevel);
        add(29, aLevel);
        add(5, aLevel);
        add(46, aLevel);
        add(53, aLevel);
        add(1, aLevel);
        add(44, aLevel);
        add(71, aLevel);
        add(16, aLevel);
        add(31, aLevel);
        add(10, aLevel);
        add(54, aLevel);
        add(35, aLevel);
        add(141, aLevel);
        add(171, aLevel);
        add(179, aLevel);
        add(180, aLevel);
        add(189, aLevel);
        add(187, aLevel);
        add(188, aLevel);

        add(350, aLevel);
        add(316, aLevel);
        add(317, aLevel);
        add(347, aLevel);
        add(348, aLevel);
        add(352, aLevel);

        add(440, aLevel);
        add(441, aLevel);
    }

    /**
     * Adds eight random crosswords at the given level, one for each type from 0 through 7.
     */
    @Override
    protected void initPackRandom(int aLevel)
    {
        addRandom(aLevel, 0);
        addRandom(aLevel, 1);
        addRandom(aLevel, 2);
        addRandom(aLevel, 3);
        addRandom(aLevel, 4);
        addRandom(aLevel, 5);
        addRandom(aLevel, 6);
        addRandom(aLevel, 7);
    }

    /**
     * Stores the grid bytes under aId as a list of ints in Preferences. The cast sign-extends, so
     * a byte with the top bit set, such as 0xF0, is stored as -16.
     */
    @Override
    public void savePuzzle(int aId, byte[] aArray)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(byte b : aArray)
        {
            list.add((int)b);
        }
        Preferences.setCrossword(context, aId, list);
    }

    @Override
    public byte[] loadPuzzle(int aId)
    {
        // A stored list of length 0 counts as no saved puzzle and yields null. Saving an empty
        // array therefore loads back as null, not as an empty array. The size() call requires
        // getCrossword to return a list for every id.
        ArrayList<Integer> list = Preferences.getCrossword(context, aId);
        byte[] array = null;
        if(list.size() == 0)
        {
            array = null;
        }
        else
        {
            array = new byte[list.size()];
            for(int i = 0, n = list.size(); i < n; i++)
            {                
                // The first cast unboxes the Integer and the second narrows it. Values written by
                // savePuzzle all lie in -128 to 127, so the round trip is exact: -16 becomes 0xF0
                // again.
                array[i] = (byte)(int)list.get(i);
            }
        }
        return array;
    }
}
