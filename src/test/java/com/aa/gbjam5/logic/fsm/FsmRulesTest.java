package com.aa.gbjam5.logic.fsm;

import aurelienribon.tweenengine.TweenManager;
import com.aa.gbjam5.HeadlessGame;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.ui.GameplayScreen;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The state machine rules every enemy and boss behaviour rests on: timed states restart their
 * timer on every start (before initState, so initState may shorten it), sequences step to the next
 * child when one returns non-null, and the machine ends the old state before starting the new one.
 * A manager is only needed for its deltatime, but it can only be built with the game's assets.
 */
class FsmRulesTest {

    /** A timed state that logs its life cycle and optionally pre-advances its timer in initState. */
    static class Logged extends TimedState<List<String>> {
        final String name;
        final float headStart;
        State<List<String>> next;

        Logged(String name, float duration, float headStart) {
            super(duration);
            this.name = name;
            this.headStart = headStart;
        }

        @Override
        public void initState(GBManager manager, List<String> log) {
            log.add("start " + name);
            getTimer().advanceTimer(headStart);
        }

        @Override
        public State<List<String>> timerOver(GBManager manager, List<String> log) {
            log.add("over " + name);
            return next;
        }

        @Override
        public void endState(GBManager manager, List<String> log) {
            log.add("end " + name);
        }
    }

    @Test
    void timedSequenceAndMachineRules() {
        HeadlessGame.start();
        HeadlessGame.onRenderThread(() -> {
            GBManager manager = new GBManager(GameplayScreen.createDefaultCameraManager(240, 160),
                    new TweenManager(), new TweenManager(), true);
            manager.deltatime = 1f;
            List<String> log = new ArrayList<>();
            StateMachine<List<String>> fsm = new StateMachine<>(log);

            // A timed state whose timerOver keeps answering null is asked again on every act.
            Logged waiting = new Logged("w", 3, 0);
            fsm.changeState(manager, waiting);
            for (int i = 0; i < 5; i++) fsm.act(manager);
            assertEquals(List.of("start w", "over w", "over w", "over w"), log);
            assertTrue(waiting.isTimerFinished());

            // The timer is reset before initState: a head start in initState shortens every run,
            // and a restart (returning itself) does not inherit the finished timer.
            Logged loop = new Logged("l", 10, 6);
            loop.next = loop;
            log.clear();
            fsm.changeState(manager, loop);
            assertEquals(List.of("end w", "start l"), log, "the old state ends before the new one starts");
            int acts = 0;
            log.clear();
            while (!log.contains("over l")) { fsm.act(manager); acts++; }
            assertEquals(4, acts);
            assertEquals(List.of("over l", "end l", "start l"), log);
            assertFalse(loop.isTimerFinished());

            // IdleState returns itself: a shortened first run (as BigToucan does) is followed by full runs.
            IdleState<List<String>> idle = new IdleState<>(240f);
            StateMachine<List<String>> idler = new StateMachine<>(log);
            idler.changeState(manager, idle);
            idle.getTimer().advanceTimer(120f);
            for (int i = 0; i < 120; i++) idler.act(manager);
            assertEquals(0f, idle.getTimer().getTimeProgress(), "restarted after the shortened run");
            for (int i = 0; i < 239; i++) idler.act(manager);
            assertEquals(239f, idle.getTimer().getTimeProgress(), 1e-3);

            // A sequence runs its children in turn and hands on the last child's result.
            Logged a = new Logged("a", 2, 0);
            Logged b = new Logged("b", 3, 0);
            Logged after = new Logged("after", 100, 0);
            a.next = a; // any non-null value steps on
            b.next = after;
            SequenceState<List<String>> seq = new SequenceState<>(a, b);
            log.clear();
            fsm.changeState(manager, seq);
            assertEquals(List.of("end l", "start a"), log);
            log.clear();
            fsm.act(manager);
            fsm.act(manager);
            assertEquals(List.of("over a", "end a", "start b"), log);
            assertSame(seq, fsm.getCurrent());
            log.clear();
            for (int i = 0; i < 3; i++) fsm.act(manager);
            assertEquals(List.of("over b", "end b", "start after"), log, "the last child is ended once");
            assertSame(after, fsm.getCurrent());

            // Restarting the sequence starts from its first child; ending it mid-way ends that child.
            log.clear();
            fsm.changeState(manager, seq);
            fsm.act(manager);
            fsm.act(manager);
            fsm.endCurrentState(manager);
            assertEquals(List.of("end after", "start a", "over a", "end a", "start b", "end b"), log);
            assertNull(fsm.getCurrent());

            // A shot state ends with its last bullet; its time left counts down to exactly that act
            // (SawbladeBoss slows to a stop over the last ticks by it).
            int[] shots = {0};
            ShotState<List<String>> volley = new ShotState<>(3, 4f) {
                @Override
                public State<List<String>> finishedShooting(GBManager manager, List<String> log) {
                    return waiting;
                }

                @Override
                public void shootBullet(GBManager manager, List<String> log) {
                    shots[0]++;
                }

                @Override
                public void endState(GBManager manager, List<String> log) {
                }
            };
            fsm.changeState(manager, volley);
            List<Float> timeLeft = new ArrayList<>();
            while (fsm.getCurrent() == volley) {
                timeLeft.add(volley.getTimeLeft());
                fsm.act(manager);
            }
            assertEquals(3, shots[0]);
            assertEquals(9, timeLeft.size(), "bullets at acts 1, 5 and 9: " + timeLeft);
            for (int act = 2; act <= 9; act++) {
                assertEquals(10 - act, timeLeft.get(act - 1), 1e-4, "time left before act " + act + ": " + timeLeft);
            }

            // An inactive machine does not act; changeStateIfNotSame keeps the running instance.
            fsm.changeState(manager, waiting);
            fsm.setActive(false);
            log.clear();
            for (int i = 0; i < 5; i++) fsm.act(manager);
            fsm.changeStateIfNotSame(manager, waiting);
            assertEquals(List.of(), log);
            return null;
        });
    }
}
