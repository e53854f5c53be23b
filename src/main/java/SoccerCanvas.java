/*
 * Runs a whole phone football game on one full-screen canvas. run() loops calling repaint, and
 * each paint call first advances the logic for the current gameState (loading, open play,
 * stoppages, menus, shoot-out), then draws it, then sleeps out the rest of about 62 ms. Key
 * handlers mostly set flags, menu values or small state changes that the next frame acts on, so
 * nearly all state lives in shared instance and static fields. Twenty-two Actor objects hold the
 * players, home in slots 0..10 and away in 11..21, and one more Actor stands for the ball. Team
 * rosters, names and kit colours come from packed resource files read at startup, and four-bit
 * player sprites are recoloured through per-side palettes. Settings and tournament progress
 * persist in a single 72-byte record.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Assumes a 176x208 screen: every coordinate, clip and wipe in the drawing code is fixed to that
 * size.
 */
public class SoccerCanvas extends FullCanvas implements Runnable {
  static Display display = null;
  static CMIDlet midlet = null;
  static Random random = null;
  /**
   * Slots 0..10 are the home side and 11..21 the away side; loadAssets gives each a role 0..3 by
   * its place in that range, with role 3 only for slots 10 and 21.
   */
  static Actor[] players = null;
  static Actor ball = null;
  /**
   * Twenty-four image slots, filled one per frame by loadResource during the startup load; each
   * index is tied to one resource file, so drawing code must use the index the loader filled.
   */
  static Sprite[] sprites = null;
  static Image splashImage = null;
  static Image degradeImage = null;
  static Image tileImage = null;
  static Image controlsImage = null;
  static Image arrowImage;
  /**
   * Counts intro frames; the intro image is loaded when it is 0, and the loading screen starts
   * once it passes 30.
   */
  static byte introFrame = 0;
  static Image introImage;
  /**
   * 0 means the credits screen has not been shown yet; paint then starts at page 1 and moves on
   * every 4000 ms through pages 1..3, with creditsTime holding when the current page began.
   */
  public static int creditsPage = 0;
  public static long creditsTime;
  /**
   * Time the current paint began; paint sleeps until 62 ms after it.
   */
  long frameTime = 0L;
  /**
   * Chooses what the loading screen loads and where it goes afterwards: 0 the startup assets and
   * then the main menu, 1 the match sheet and then the match, 3 the penalty sheet and then the
   * shoot-out.
   */
  byte pendingAction = 0;
  /**
   * Set while paint runs its update and drawing; a nested paint, such as the intro's own repaint
   * and serviceRepaints can cause, then skips both.
   */
  boolean painting;
  /**
   * Turn requests set by keys 4 (A) and 6 (B) in open play and cleared by any key release there.
   */
  byte turnDirA;
  byte turnDirB;
  long chargeStart;
  /**
   * Set while key 7 or 9 is held with the ball, and while a penalty aim key is held; in play it
   * grows the on-screen power bar, in a shoot-out it raises powerLevel each frame up to 5.
   */
  boolean chargingPower;
  // Written by the display thread in hideNotify/showNotify and read by run()'s busy loop on its own
  // thread: volatile, or the compiled loop may read it once and spin on for ever.
  volatile boolean paused = false;
  /**
   * Frames painted so far; its low bits pace every looping animation.
   */
  long frameCounter;
  /**
   * Open-play frames counted in updatePlay; it is the denominator of the possession share.
   */
  int matchTick;
  int possessionTicks;
  /**
   * Vertical position of the scrolling credits on the cup-won screen; moves up 2 px a frame and
   * wraps from below -100 back to 208.
   */
  int titleY;
  /**
   * Loading progress 0..31: one resource step runs per frame and reaching 31 ends the load.
   */
  byte loadStep = 0;
  /**
   * Once set above 0 it counts up every play frame and drops back to 0 on reaching 12.
   */
  byte refTimer = 0;
  /**
   * Pacing counter for Actor.sprinting while the away side has the ball; it saturates at 10, and
   * keys 4, 5 and 6 reset it.
   */
  byte bonusTimer = 0;
  /**
   * Makes the pass-target search run on every other frame: set to 1 when a search runs and back to
   * 0 the next frame.
   */
  byte kickTimer = 0;
  /**
   * 1..5, indexing difficultyNames at difficulty - 1; loadSettings replaces any stored value
   * outside that range with 1.
   */
  static int difficulty = 1;
  /**
   * 0 intro, 1 loading, 2 open play, 3 stoppage or set piece, 4 pause dialog, 5 exit, 6 menus, 7
   * penalty shoot-out, 8 tutorial hint, 9 kit choice before a match.
   */
  byte gameState;
  /**
   * Menu screen while gameState is 6: 0 main, 1 settings, 2 controls, 3 team picker, 4 squad view,
   * 5 tournament menu, 6 group table, 7 knockout bracket, 8 cup won, 9 credits.
   */
  byte menuState;
  byte penaltyStage;
  byte phase;
  /**
   * The state the pause dialog returns to on resume.
   */
  byte savedState;
  /**
   * Number of actors the play logic and drawing loops cover; 0 until a match is loaded, then 22.
   */
  byte playerCount;
  /**
   * 0 means hints are on: a tutorial screen comes before the line-ups and after breaks.
   */
  int hintsOff;
  int matchesPlayed;
  int endTimer;
  /**
   * Tutorial screen shown next, 0..8; it advances each time a hint is dismissed and is saved with
   * the settings.
   */
  int tutorialStep;
  boolean inTournament;
  /**
   * singleMatch marks a friendly set up in the picker, inTournament a cup run; resetMatch(2)
   * clears both.
   */
  boolean singleMatch;
  boolean uniqueFound;
  /**
   * Set by recordResult when the player's side is knocked out; the next menu key then clears the
   * progress and returns to the main menu.
   */
  boolean eliminated;
  boolean cupWon;
  boolean penaltyNoteFlag;
  /**
   * Tournament draw of 32 team ids: slot 0 is the player's team, 1..3 its group opponents, and
   * pairs from the later blocks of four feed the round of 16. 48 marks an empty slot.
   */
  static byte[] teamOrder;
  /**
   * Group table for the player's four-team group, six columns of four: points 0..3, wins 4..7,
   * losses 8..11, draws 12..15, goals for 16..19, goals against 20..23, where row r is teamOrder
   * slot r.
   */
  static byte[] teamStats;
  /**
   * Group ranking built by sortStandings: [rank][0] is the teamOrder slot and [rank][1] its
   * points.
   */
  byte[][] sortedTeams;
  /**
   * Tournament progress: 0 none, 1..3 the group match against teamOrder slot teamIndex, then 4
   * round of 16, 5 quarter-final, 6 semi-final, 7 final.
   */
  static byte teamIndex;
  static byte selectionStep;
  /**
   * Knockout rounds, one array per round; the player's team always sits at index 0 and 48 marks an
   * empty place.
   */
  static byte[] lastSixteen;
  static byte[] lastEight;
  static byte[] lastFour;
  static byte[] lastTwo;
  /**
   * The picker shows club sides (ids 32..47 in two rows) instead of national sides (ids 0..31 in
   * four rows).
   */
  boolean clubSides = false;
  /**
   * Highlighted row of the current list or dialog; keyPressed wraps it in menus and clamps it to
   * 0..2 in the pause dialog.
   */
  byte menuChoice;
  byte menuChoiceB;
  /**
   * Set to 1 by a confirm key; updateMenu acts on it in the next frame and resetMenu clears it.
   */
  byte menuConfirm;
  /**
   * Pixel offset of the menu ball cursor, eased toward 14 times menuChoice.
   */
  byte cursorOffsetY;
  /**
   * Ball-cursor animation row: 0 at rest, set to 1 by a move key and counted on to 3 before
   * returning to 0.
   */
  byte blinkFrame;
  /**
   * Menu animation counter running 0..29 in updateMenu; its value drives blinking and the
   * alternating hints.
   */
  short animCounterB;
  /**
   * Rounded squad averages from computeTeamAverages: A, B and C are the home side's speed, range
   * and strength, D, E and F the same for the away side.
   */
  byte teamAvgA;
  byte teamAvgB;
  byte teamAvgC;
  byte teamAvgD;
  byte teamAvgE;
  byte teamAvgF;
  /**
   * Team ids, 0..31 national and 32..47 club; each indexes countryNames, a 10-px row of the flag
   * sheet, six kit bytes and an 11-player block of names and stats.
   */
  static byte homeTeam;
  static byte awayTeam;
  /**
   * Team whose flag, name and squad the picker frame or squad view shows.
   */
  static byte cursorIndex;
  /**
   * 0..3: values 2 and 3 give the home side its alternate kit, 1 and 3 the away side.
   */
  static byte kitVariant;
  /**
   * Squad-view row 0..10, also the index of that player's marker pair in cursorPositions.
   */
  static byte selectedRow;
  /**
   * The match length in real seconds: full time comes at matchLength and half
   * time at half of it. Settings cycle it through 180, 300 and 600, and the clock scales it to 90
   * minutes.
   */
  static short matchLength = 180;
  /**
   * Extra-time length in real seconds, a third of matchLength.
   */
  static short timeLimit;
  /**
   * Top-left of the 176x208 view in pitch coordinates; play and stoppage code clamp it to x
   * 16..148 and y -20..532.
   */
  short cameraX;
  short cameraY;
  /**
   * Home slot under the player's control; updatePlay gives it controlMode 0 and the other home
   * slots 1.
   */
  byte selectedPlayer;
  /**
   * Away player the ball was last passed to; its name is shown while the away side has the ball
   * and it is credited with away goals.
   */
  byte receiverIndex;
  byte crossingPlayer;
  /**
   * Away outfield slot closest to the ball, chosen in updatePlay.
   */
  byte nearestPlayer;
  /**
   * Ball position in pitch coordinates; the lines enclose x 25..315 and y 40..680. In a shoot-out
   * the same fields hold screen coordinates.
   */
  short ballX;
  short ballY;
  /**
   * Ball height: drawBall lifts the ball above its shadow by it, and the goal-line test uses it to
   * tell goal, crossbar and over.
   */
  short ballAltitude;
  /**
   * Ball sprite row 0..2, derived from ballAltitude in drawBall; the shoot-out sets it directly.
   */
  byte shadowSize;
  /**
   * True while the ball travels after a kick and ball.update moves it.
   */
  boolean ballMovingAI;
  /**
   * Set for a home pass toward passTarget; control switches to that receiver when the pass
   * completes.
   */
  boolean autoPass;
  boolean ballAirborne;
  boolean longPassFlag;
  boolean clearanceFlag;
  boolean crossFlag;
  boolean headerShotFlag;
  boolean volleyShotFlag;
  boolean tackling;
  /**
   * Real seconds of the current period, ticked about once a second in updatePlay.
   */
  int elapsedSeconds;
  int displaySeconds;
  /**
   * Goal log in scoring order: time in real seconds, side (0 home, 1 away) and scorer name. Only
   * the first 10 goals are logged, and a name of "0" ends the list.
   */
  int[] scorerTimes;
  int[] scorerSides;
  String[] scorerNames;
  int homeShots;
  int awayShots;
  byte scorerCount;
  byte homeGoals;
  byte awayGoals;
  boolean homeThrowIn;
  boolean awayThrowIn;
  boolean homeGoalKick;
  boolean awayGoalKick;
  boolean homeScored;
  boolean awayScored;
  boolean homeCorner;
  boolean awayCorner;
  boolean homeKickOff;
  boolean awayKickOff;
  boolean halfTimeFlag;
  boolean periodEnded;
  boolean extraTime;
  boolean halfTimeDue;
  boolean standingStill;
  /**
   * In play, the kicker's strength copied before a kick; in a shoot-out, the aim charge 0..5,
   * where below 3 gives a slow six-step shot and 3 or more a fast four-step one.
   */
  byte powerLevel;
  /**
   * Shot aim point on the goal line: arrowX moves 16 px per frame and arrowDir (+1 or -1) turns it
   * round at 234 and 106.
   */
  short arrowX;
  short arrowDir;
  /**
   * True while the home side has the ball; decides which restart each out-of-play case becomes.
   */
  boolean ownPossession;
  boolean spareFlag;
  byte goalKickCount;
  byte throwInCount;
  byte kickCounter;
  byte yellowCards;
  byte redCards;
  byte closestIndex;
  byte farthestPlayer;
  byte offsideCount;
  byte subCount;
  byte bookingCount;
  byte noteCount;
  byte foulCount;
  byte injuryCount;
  /**
   * Which part of the touchlines a throw-in is taken from: ballY / 240 gives 0..2, plus 3 on the
   * right-hand line.
   */
  byte fieldSide;
  byte transitionTick;
  /**
   * 0 when the ball went out left of x 131, else 1; picks the corner spot.
   */
  byte cornerSide;
  /**
   * Counter 0..32 in updateCutscene; its parity makes the goal text bob.
   */
  byte animTick;
  /**
   * Banner positions: bannerX slides the upper stoppage banner, lowerBannerX the second half-time
   * banner, bannerY the kick-off banner.
   */
  short bannerX;
  short lowerBannerX;
  short bannerY;
  /**
   * Result of findPassTarget: whether a receiver was found, and which home slot it is.
   */
  boolean hasPassTarget;
  byte passTarget;
  /**
   * Receivers left by isOpenLane for passToRunner: upReceiver for a pass ahead, downReceiver for
   * one behind.
   */
  byte downReceiver;
  byte upReceiver;
  byte strikeDelay;
  /**
   * Direction 0..7 of the off-screen pass-target arrow, picked from which edge or corner the
   * target lies beyond.
   */
  byte arrowFrame;
  short bestDistance;
  /**
   * Power-bar fill in 4-px units; rises 2 per frame while charging, up to 10, which fills the bar.
   */
  byte hudBarLength;
  /**
   * Last alignment score from findPassTarget, in percent.
   */
  short passScore;
  /**
   * Kick vector from findPassTarget: the facing direction, or the vector to the chosen receiver.
   */
  short shotDirX;
  short shotDirY;
  int[] playerColorBuf = new int[40];
  /**
   * Scratch values shared by many methods (computeTeamAverages even uses dist, minDist and tempDY
   * as sums), so none of them keeps its value across a call to another method that writes it.
   */
  short diffX;
  short diffY;
  short shadowX;
  short shadowY;
  short drawX;
  short drawY;
  short playerIndexC;
  short phaseTick;
  int dist;
  int minDist;
  int tempDY;
  int tempDX;
  int crossTerm;
  int slopeA;
  int slopeB;
  int animCounter;
  /**
   * Result panel page: 0 score, shots and possession; 1 scorers.
   */
  int resultPage = 0;
  int homePercent;
  int awayPercent;
  /**
   * Start of the current match-clock second. The shoot-out reuses it as the time a kick's result
   * was settled.
   */
  long lastSecondTime;
  /**
   * Which half of the bracket the bracket screen shows, 0 or 1.
   */
  byte bracketHalf;
  /**
   * How many home slots findPassTarget scans.
   */
  byte passCandidates;
  /**
   * Facing of the controlled player, choosing its offset pair in markerOffsets.
   */
  byte spriteDir;

  /**
   * Eight x,y pairs, one per facing, placing the direction pointer around the controlled player.
   */
  int[] markerOffsets = new int[] {
    16, 1, 10, -6, 0, -24, -10, -6, -13, 1, -11, 8, 0, 13, 12, 9,
  };

  /**
   * Corners of the translucent result and line-up panel, drawn with fillPolygon.
   */
  int[] panelX = new int[] {
    7, 170, 170, 7,
  };

  int[] panelY = new int[] {
    26, 26, 188, 188,
  };

  /**
   * Raw contents of the team file; loadTeamData splits it into player stats, names, kit colours
   * and team names.
   */
  static byte[] teamData;
  /**
   * Eleven names per team for 48 teams; a player's name is at team * 11 + slot.
   */
  static String[] playerNames;
  /**
   * Five bytes per player in the same order as playerNames: speed, range, strength, shirt colour,
   * sock colour.
   */
  static byte[] playerData;
  /**
   * 48 team names, 0..31 national sides and 32..47 clubs; loadTeamData overwrites every entry from
   * the team file at startup.
   */
  static String[] countryNames = new String[] {
    "法国", "塞内加尔", "乌拉圭", "丹麦",
    "西班牙", "斯洛文尼亚", "巴拉圭", "南非",
    "巴西", "土尔其", "中国", "\t哥斯达黎加", "\t韩国",
    "\t波兰", "美国", "\t葡萄牙", "\t德国",
    "\t沙特阿拉伯", "\t爱尔兰", "\t喀麦隆", "\t阿根廷",
    "\t尼日利亚\t", "英格兰", "\t瑞典\t", "意大利",
    "厄瓜多尔", "克罗地亚", "墨西哥", "日本",
    "比利时", "俄罗斯", "突尼斯", "圣日尔曼",
    "马德里", "尤文图斯\t", "曼联", "慕尼黑", "米兰",
    "阿森纳", "马赛", "巴塞罗那", "国米",
    "阿姆斯特丹", "\t切尔西", "\t拉科鲁尼亚",
    "\t瓦伦西亚", "利物浦", "罗马"
  };
  /**
   * Three credit pages, shown in turn on the credits screen.
   */
  static final String[][] creditsLines = new String[][] {
     {
      "德赛利足球",
      "版本 1.1.0",
      "(c)Example Studio 2003",
      "",
      "信息与支持",
      "www.studio.example",
      "support@studio.example",
    },
     {
      "游戏设计",
      "jean dupont",
      "",
      "程序设计",
      "paul durand",
      "",
      "图形设计",
      "marc lefevre",
      "luc moreau",
      "",
      "音效设计",
      "eric bernard",
    },
     {
      "汉化",
      "张三",
      "李四",
      "王五",
      "",
      "特别感谢",
      "赵六",
    },
  };
  /**
   * Nine key-help lines for the controls screen, drawn 14 px apart.
   */
  static final String[] controlHelp = new String[] {
    "左快捷键：传球/铲球", "右快捷键：射门/换人",
    "左转/右转：操作杆", "接收键/挂机键：暂停",
    "1键：奔跑/停止", "4键：左转  6键：右转",
    "5键：传球/铲球", "7键/9键：手动传球", "8键：射门/换人",
  };
  /**
   * Eleven x,y pairs, one per squad row, marking that player's spot on the small pitch in the
   * squad view.
   */
  static byte[] cursorPositions = new byte[] {
    52, 77, 58, 85, 52, 93, 37, 73, 45, 85, 30, 85, 37, 97, 24, 77, 21, 85, 24, 93, 14, 85
  };
  /**
   * Reused scratch: the simulated scores of the other group match, then the best and second-best
   * points with their slots.
   */
  static int randA;
  static int randB;
  static int topIndexA;
  static int topIndexB;
  /**
   * Three values per slot for 22 slots; the first two are the x,y the slot returns to after a
   * goal.
   */
  static short[] startPositions = new short[] {
    78, 335, 211, 186, 294, 174, 252, 335, 210, 72, 466, 363, 183, 398, 281, 170, 524, 465, 265, 459, 361, 97, 591, 531, 169, 599,
    553, 246, 592, 530, 170, 662, 662, 253, 384, 504, 186, 422, 585, 77, 376, 506, 265, 260, 345, 160, 317, 438, 170, 195, 259, 72,
    257, 341, 247, 129, 187, 170, 122, 167, 96, 127, 190, 170, 41, 41
  };
  /**
   * Four bounds per slot, x from, x to, y from, y to; a slot's inZone is set while the ball lies
   * in its box.
   */
  static short[] zoneBounds = new short[] {
    25, 122, 40, 417, 103, 232, 40, 418, 313, 315, 40, 417, 25, 128, 160, 575, 104, 231, 161, 438, 104, 231, 295, 600, 208, 315, 160,
    576, 25, 138, 528, 680, 105, 238, 547, 679, 203, 314, 528, 680, 72, 264, 680, 375, 214, 315, 299, 680, 103, 231, 300, 679, 25,
    123, 303, 679, 208, 315, 144, 559, 103, 230, 280, 561, 104, 231, 123, 421, 25, 127, 144, 560, 201, 314, 40, 192, 105, 238, 40,
    170, 25, 139, 40, 194, 72, 264, 120, 40,
  };
  /**
   * getFont(0, 0, 8) is the system face, plain style, small size.
   */
  static Font smallFont = Font.getFont(0, 0, 8);
  static int tickA = 0;
  static int tickB = 0;
  static long startTimeB = 0L;
  /**
   * Nokia drawing extension for the current Graphics, refreshed on every paint and shared with
   * Sprite.
   */
  static DirectGraphics directGraphics;
  /**
   * Menu texts; each menuIndexes array lists which of them a menu shows, in order.
   */
  static String[] menuLabels = new String[] {
    "返回", "新的比赛", "继续比赛", "重新比赛", "返回游戏",
    "返回主菜单", "退出游戏", " 难度 ", "比赛时间 ", "音效 ", "提示 ",
  };
  /**
   * A is the main menu (only its length is used, its entries are drawn from an image), B the
   * tournament menu whose first entry paint sets to 1 or 2 by teamIndex, C the pause dialog, D the
   * settings rows.
   */
  static int[] menuIndexesA = new int[] { 0, 1, 2, 3, 4, 5, 6 };
  static int[] menuIndexesB = new int[] { -1, 3, 0 };
  static int[] menuIndexesC = new int[] { 4, 5, 6 };
  static int[] menuIndexesD = new int[] { 7, 8, 9, 10, 0 };

  /**
   * Indexed by difficulty - 1.
   */
  static String[] difficultyNames = new String[] {
    "新手", "业余", "半职业", "职业", "职业明星",
  };
  /**
   * Screen wipe: type 1 closes the screen with black bars, 2 opens it, 0 none. tickTransition
   * steps transitionFrame on every call and, past 4, sets both back to 0, which is how callers
   * learn a wipe has ended.
   */
  static int transitionType = 0;
  static int transitionFrame = 0;

  /**
   * One entry per kick in order: 0 not taken, 1 scored, 2 missed; even indexes are home kicks, odd
   * ones away.
   */
  byte[] penaltyResults = new byte[10];
  /**
   * [0] index of the kick in progress, which is also the number of kicks finished; [1] home goals;
   * [2] away goals.
   */
  byte[] penaltyScores = new byte[3];
  /**
   * Which of the 11 players takes the next pair of kicks; names are at 11 * team + this.
   */
  int penaltyRoundA;
  /**
   * Start of each side's names in playerNames.
   */
  int penaltyNameBaseA;
  int penaltyNameBaseB;
  /**
   * Screen positions of the keeper and kicker sprites in the shoot-out.
   */
  int keeperX;
  int keeperY;
  int kickerX;
  int kickerY;
  /**
   * Set when a drawn knockout match went to penalties; the shoot-out score is then recorded as the
   * match result.
   */
  boolean penaltyResultPending = false;
  /**
   * True once the run-up ends and the ball leaves the spot.
   */
  boolean penaltyBall;
  /**
   * True once the ready cue has sounded; aim and dive keys are ignored before it.
   */
  boolean penaltyCueShown;
  /**
   * Kicker frame 0..9 in the penalty sheet, 1280 bytes each.
   */
  byte penaltyFrame;
  /**
   * Keeper frame in the 40x40 keeper sheet: column penaltyPose / 4, row penaltyPose % 4.
   */
  byte penaltyPose;
  /**
   * Counter 0..15 for blinking and the spinning-ball frame.
   */
  byte penaltyAnimFrame;
  /**
   * Flight step of the ball; runs up to penaltyCountB and goes one past it once the result is
   * settled.
   */
  byte penaltyKickIndex;
  /**
   * Zone the keeper dives to, 1..6; 5 means no dive.
   */
  byte penaltyTargetZone;
  /**
   * Frames left before the kick: the cue comes at 20, and an away kicker shoots at 0.
   */
  byte penaltyTimer;
  /**
   * Flight steps of a shot: 6 for a slow shot, 4 for a fast one.
   */
  byte penaltyCountB;
  /**
   * Aim zone 1..6 from keys 1..6: 1..3 the top row and 4..6 the bottom, with zone % 3 equal to 1
   * on the left, 2 in the centre and 0 on the right.
   */
  short penaltyKickDir;
  boolean penaltyReady;
  /**
   * True from the kick until its result is settled; blocks new aim keys.
   */
  boolean shotActive;
  /**
   * In the shoot-out, true while the away side kicks; in the picker, true while the away side is
   * being chosen.
   */
  boolean awayTurn;
  /**
   * Set when a fast shot strikes the post, which counts as a miss.
   */
  boolean penaltyHitPost;

  /**
   * Unit x,y steps for the eight facings, going anticlockwise on screen from +x with y growing
   * downward: facing 0 is (1,0), 2 is (0,-1) up the screen, 4 is (-1,0), 6 is (0,1). Facing times
   * 45 gives its angle in degrees.
   */
  byte[] directionVectors = new byte[] {
    1, 0, 1, -1, 0, -1, -1, -1, -1, 0, -1, 1, 0, 1, 1, 1,
  };
  /**
   * Distance from the ball to the shot target, set before a shot.
   */
  int aimDistance;

  static boolean musicOn = true;
  /**
   * 1 mutes every sound; stored in bit 0 of record byte 0.
   */
  static byte soundOff;
  /**
   * Nine sounds: 0..4 tone sequences cut from one file at soundOffsets and soundLengths, 5..8 WAV
   * clips; playSound plays one at a time.
   */
  static Sound[] sounds = new Sound[9];
  static byte[][] soundData = new byte[9][];
  static int currentSound = -1;
  static int[] soundOffsets = new int[] { 0, 29, 126, 165, 186 };
  static int[] soundLengths = new int[] { 29, 97, 39, 21, 25 };
  /**
   * Settings record, 72 bytes: [0] sound off, [1] matchesPlayed, [2] difficulty, [3] matchLength/6,
   * [5] teamIndex, [6] hintsOff, [7] tutorialStep. From [10] on it holds either the group tables
   * or the knockout brackets, depending on teamIndex.
   */
  static byte[] saveBuffer = new byte[72];
  /**
   * Six colour indexes per team: 0..2 the main kit, 3..5 the alternate.
   */
  static byte[] kitColors = new byte[288];

  /**
   * Position label for each slot 0..10 in line-ups and the squad view.
   */
  static String[] positionNames = new String[] {
    "wg", "cf", "wg", "lm", "cm", "cm", "rm", "dh", "dh", "dh", "gk",
  };

  static byte[] sprIndex = new byte[] {
    6, 7, 7, 7, 5, 8, 8, 8, 6, 7, 5, 8, 7, 6, 3, 8, 7, 8, 5,
    8, 8, 7, 7, 6, 5, 7, 7, 6, 5, 7, 6, 7, 5, 6, 5, 8, 6, 5, 6, 7, 5,
    6, 8, 7, 7, 7, 8, 4,
  };

  /**
   * Colours in 16-bit ARGB 4444, the format drawSprite hands to drawPixels. Kit colour c uses
   * entries 2c and 2c+1 as two shades; trim colours come from entry kit index + 32.
   */
  static short[] colorTable = new short[] {
    -3953, -4005, -1, -820, -3360, -3680, -256, -1280, -3857, -3925,
    -3277, -3550, -1280, -256, -3680, -3360, -16, -1104, -72, -1146,
    -432, -1488, -127, -1184, -11, -1101, -2236, -2765, -176, -1232,
    -1728, -2512, -3169, -1366, -3408, -768, -3891, -3004, -768, -3408,
    -288,
  };

  /**
   * Sixteen-colour palettes, one entry per four-bit pixel value: 1..5 come from setShirtColors,
   * 6..9 from setSleeveColors, 13..15 from setTrimColors; the other entries stay fixed.
   */
  static short[] homeKit = new short[] {
    3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0,
  };

  static short[] awayKit = new short[] {
    3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -3264, -3792, 0, 0, 0,
  };

  /**
   * Only one sprite sheet is resident at a time. loadPlayerSprites (15x22), loadPenaltySprites
   * (40x64) and loadMatchSprites (24x24) each replace the data, buffer and size together. Every
   * drawSprite call must match the sheet loaded at that moment.
   */
  static byte[] spriteData = null;
  /**
   * Pixel buffer sized by the loader to one frame of the resident sheet, with its frame width and
   * height beside it.
   */
  static short[] spriteBuffer = null;
  static short spriteWidth;
  static short spriteHeight;
  static boolean spriteLoaded = false;
  /**
   * Start byte of each of the 136 frames of the match sheet, 288 bytes per frame.
   */
  static int[] spriteOffsets;

  /**
   * Stores the application and its Display in statics; nothing else is ready until loadAssets
   * runs.
   */
  SoccerCanvas(CMIDlet app) {
    midlet = app;
    display = Display.getDisplay(midlet);
  }

  /**
   * Called when the canvas is hidden: stops the repaint loop and, during play, a stoppage or a
   * shoot-out, switches to the pause dialog, so on return the dialog shows instead of the match.
   */
  protected void hideNotify() {
    paused = true;

    if (gameState == 3 || gameState == 2 || gameState == 7) {
      savedState = gameState;
      gameState = 4;
    }
  }

  /**
   * Only restarts the repaint loop; a match paused by hideNotify stays in the pause dialog until
   * the player resumes.
   */
  protected void showNotify() {
    paused = false;
  }

  /**
   * Builds the actors, bracket arrays and name tables, then reads the team file. An exception ends
   * it silently and leaves the rest unset; loadResource and applyTeamKits index these arrays, so
   * it must run before the first loading frame.
   */
  void loadAssets() {
    gameState = 0;

    try {
      System.gc();

      sprites = new Sprite[24];
      arrowImage = Image.createImage("/arrow1.png");
      random = new Random();

      players = new Actor[22];

      for (byte pi = 0; pi < 22; pi++) {
        players[pi] = new Actor(this);
        players[pi].slot = pi;

        // Roles by slot: 0..2 role 0, 3..6 role 1, 7..9 role 2, 10 role 3; away slots 11..21
        // repeat the same pattern.
        if (pi < 3 || pi >= 11 && pi < 14) {
          players[pi].role = 0;
        } else if (pi < 7 || pi >= 14 && pi < 18) {
          players[pi].role = 1;
        } else if (pi < 10 || pi >= 18 && pi < 21) {
          players[pi].role = 2;
        } else {
          players[pi].role = 3;
        }
      }

      ball = new Actor(this);
      teamOrder = new byte[32];
      teamStats = new byte[24];
      sortedTeams = new byte[4][2];
      lastSixteen = new byte[16];
      lastEight = new byte[8];
      lastFour = new byte[4];
      lastTwo = new byte[2];

      // 48 marks an empty bracket place.
      for (byte pi = 0; pi < 16; pi++) {
        lastSixteen[pi] = 48;
      }

      for (byte pi = 0; pi < 8; pi++) {
        lastEight[pi] = 48;
      }

      for (byte pi = 0; pi < 4; pi++) {
        lastFour[pi] = 48;
      }

      for (byte pi = 0; pi < 2; pi++) {
        lastTwo[pi] = 48;
      }

      scorerNames = new String[20];
      scorerTimes = new int[10];
      scorerSides = new int[10];
      gameState = 0;

      // Both must exist before loadTeamData, which fills them in place.
      playerNames = new String[528];
      playerData = new byte[2640];

      loadTeamData();
    } catch (Exception e) {
    }
  }

  /**
   * Puts ball, players and camera back for a kick-off at the centre spot (170, 360) and clears
   * kick flags and counters. mode 0 keeps score and clock, for restarts after a goal; any mode
   * above 0 also zeroes score and clock, every mode but 3 resets the teams to ids 0 and 1, and
   * mode 2 also ends any tournament or single-match run.
   */
  void resetMatch(int mode) {
    clearFlags();

    ball.controlMode = 5;
    ball.playMode = 0;
    ballX = 170;
    ballY = 360;
    shadowSize = 2;
    ownPossession = true;

    for (byte pi = 0; pi < 11; pi++) {
      players[pi].controlMode = 1;
      players[pi].playMode = 0;
      players[pi].action = 0;
      players[pi].holdsBall = false;
      players[pi].side = 0;
      players[pi].marked = false;
    }

    // Slot 0 starts as the controlled player.
    selectedPlayer = 0;
    players[selectedPlayer].controlMode = 0;

    for (byte pi = 11; pi < 22; pi++) {
      players[pi].controlMode = 2;
      players[pi].playMode = 0;
      players[pi].action = 0;
      players[pi].holdsBall = false;
      players[pi].side = 1;
    }

    nearestPlayer = 11;
    turnDirA = 0;
    turnDirB = 0;
    cameraX = 82;
    cameraY = 256;
    standingStill = false;
    homeScored = false;
    awayScored = false;
    homeGoalKick = false;
    awayGoalKick = false;
    homeThrowIn = false;
    awayThrowIn = false;
    homeCorner = false;
    awayCorner = false;

    resetStats();

    passTarget = 1;
    passScore = 0;
    menuChoice = 0;
    menuChoiceB = 0;
    menuConfirm = 0;
    penaltyFrame = 0;
    penaltyPose = 0;
    penaltyAnimFrame = 0;
    penaltyKickIndex = 0;
    penaltyReady = true;
    awayTurn = false;
    penaltyHitPost = false;
    penaltyTargetZone = 0;
    penaltyTimer = 30;
    powerLevel = 0;
    arrowX = 170;
    arrowDir = 1;
    drawX = 0;
    // Restarts the second count, so time spent before the restart is not added to the clock.
    lastSecondTime = System.currentTimeMillis();
    phaseTick = 0;
    transitionTick = 0;

    if (mode > 0) {
      if (mode != 3) {
        homeTeam = 0;
        awayTeam = 1;
        kitVariant = 0;
      }

      displaySeconds = 0;
      elapsedSeconds = 0;
      homeGoals = 0;
      awayGoals = 0;
      halfTimeDue = true;
      halfTimeFlag = false;
      extraTime = false;
      periodEnded = false;
    }

    if (mode == 2) {
      inTournament = false;
      singleMatch = false;
      eliminated = false;
      cupWon = false;
      penaltyNoteFlag = false;
    }

    System.gc();
  }

  /**
   * Spins calling repaint and serviceRepaints with no sleep of its own; the 62 ms pacing happens
   * inside paint. While paused it spins without painting. It leaves the loop only at gameState 5,
   * then writes the settings, reads them back and closes the application.
   */
  public void run() {
    frameCounter = 0L;

    while (gameState != 5) {
      if (!paused) {
        repaint();
        serviceRepaints();
      }
    }

    saveSettings();
    loadSettings();
    midlet.destroyApp(false);
  }

  /**
   * Each call is one frame: advance the logic for gameState, draw that state, then sleep out the
   * rest of 62 ms.
   */
  protected void paint(Graphics g) {
    if (gameState == 0 && introImage != null) {
      g.setClip(0, 0, 176, 208);

      for (int ii = 0; ii < 40; ++ii) {
        // In the intro the intro image is drawn 40 times at the screen centre (anchor 17 is TOP |
        // HCENTER) ahead of the guarded frame.
        g.drawImage(introImage, 88, 100, 17);
      }
    }

    if (!painting) {
      painting = true;
      frameTime = System.currentTimeMillis();
      ++frameCounter;

      // 0..3, the animation frame shared by markers and cursors.
      animCounter = (int) (frameCounter % 4L);

      // The corner arrow image is drawn here for every state but intro, loading and menus; the
      // menus draw their own.
      if (gameState != 0 && gameState != 1 && gameState != 6) {
        g.drawImage(arrowImage, 167, 200, 20);
      }

      // Logic runs before drawing, so each frame shows the state just computed, including a state
      // change made in this very update.
      switch (gameState) {
      case 1:
        updateSplash();
        break;
      case 2:
        updatePlay();
        break;
      case 3:
        updateCutscene();
        break;
      case 6:
        updateMenu();
        break;
      case 7:
        updatePenalty();
        break;
      }

      directGraphics = DirectUtils.getDirectGraphics(g);
      // share the handle with the sprite helper
      Sprite.directGraphics = directGraphics;

      switch (gameState) {
      case 0: {
        // The intro image is loaded on the first intro frame; after 31 frames the loading screen
        // takes over.
        if (introFrame == 0) {
          try {
            introImage = Image.createImage("/g");
          } catch (Exception introEx) {
            introEx.printStackTrace();
          }
        }

        ++introFrame;

        if (introFrame > 30) {
          introFrame = 0;
          System.gc();
          gameState = 1;
          playSound(3);
        }

        repaint();
        serviceRepaints();

        standingStill = true;

        break;
      }
      case 1:
        // Loading bar width is 62 * loadStep / 31 px, so loadStep 15 fills 30 px.
        if (splashImage != null) {
          g.drawImage(splashImage, 0, 0, 20);
          g.setColor(-16777216);
          g.drawRect(57, 179, 62, 3);
          g.setColor(-1);
          g.fillRect(58, 180, 61, 2);
          g.setColor(-165630);
          g.fillRect(58, 180, 62 * loadStep / 31, 2);
          g.setColor(-16777216);
          g.setFont(smallFont);
          g.drawString("数据读入 ...", 88, 162, 17);
        }

        break;
      case 2:
      case 3: {
        // Draw order: pitch, top goal, players and ball sorted by depth, bottom goal, then the HUD
        // on top.
        drawField(g, cameraX, cameraY);

        sprites[3].drawRegion(g, 125 - cameraX, 9 - cameraY, 0, 0, 102, 32, 20, 0);
        sprites[3].drawRegion(g, 125 - cameraX, 9 - cameraY, 103, 0, 90, 20, 20, 0);

        short[] order = new short[22];
        short[] orderX = new short[22];
        short[] orderY = new short[22];
        int visible = 0;

        // Only players whose screen point lies within a 14-px margin around the 176x208 view are
        // kept, together with their screen coordinates.
        for (byte pi = 0; pi < playerCount; ++pi) {
          drawX = (short) (players[pi].posX - cameraX);
          drawY = (short) (players[pi].posY - cameraY);

          if (drawX > -14 && drawX < 190 && drawY > -14 && drawY < 222) {
            order[visible] = pi;
            orderX[visible] = drawX;
            orderY[visible] = drawY;
            ++visible;
          }
        }

        // sort visible players by screen y (bubble sort)
        boolean swapped;

        do {
          swapped = false;

          for (int ia = 0; ia < visible; ++ia) {
            for (int ib = ia + 1; ib < visible; ++ib) {
              if (orderY[ia] > orderY[ib]) {
                short tmpIdx = order[ia];
                order[ia] = order[ib];
                order[ib] = tmpIdx;

                short tmpX = orderX[ia];
                orderX[ia] = orderX[ib];
                orderX[ib] = tmpX;

                short tmpY = orderY[ia];
                orderY[ia] = orderY[ib];
                orderY[ib] = tmpY;

                swapped = true;
              }
            }
          }
        } while (swapped);

        // selected player indicator
        if (selectedPlayer < playerCount) {
          drawX = (short) (players[selectedPlayer].posX - cameraX);
          drawY = (short) (players[selectedPlayer].posY - cameraY);
          spriteDir = players[selectedPlayer].facing;

          if (drawX < 3 || drawX > 168 || drawY < 0 || drawY > 208) {
            if (gameState != 3 || phase != 0 && phase != 5 && phase != 6 && phase != 7 && phase != 8) {
              if (drawX < 3) {
                drawX = 3;
              } else if (drawX > 168) {
                drawX = 168;
              }

              if (drawY < 0) {
                drawY = 21;
              } else if (drawY > 208) {
                drawY = 220;
              }

              sprites[14].drawRegion(g, drawX, drawY - 24, 44, 0, 11, 12, 17, 0);
            }
          } else if (ownPossession && !ballMovingAI) {
            sprites[14].drawRegion(g, drawX, drawY + 6, 88 + 19 * animCounter, 0, 19, 10, 17, 0);
          } else {
            sprites[14].drawRegion(g, drawX, drawY + 6, 164 + 19 * animCounter, 0, 19, 10, 17, 0);
            sprites[15].drawRegion(g, drawX + markerOffsets[2 * spriteDir], 6 + drawY + markerOffsets[1 + 2 * spriteDir],
              7 * (animCounter % 3), 8 * spriteDir, 7, 8, 17, 0);
          }
        }

        int ballDrawn = 0;

        for (byte ii = 0; ii < visible; ++ii) {
          short pIdx = order[ii];
          drawX = orderX[ii];
          drawY = orderY[ii];

          // The ball is drawn just before the first player standing lower on the pitch than it, so
          // lower players overlap it and higher ones are overlapped.
          if (ballDrawn == 0 && players[pIdx].posY > ballY) {
            ballDrawn = 1;
            drawBall(g);
          }

          // Outfield players come from the four-bit match sheet in their side's palette; slots 10
          // and 21 use a separate 24x24 sheet, column by side and row by pose.
          if (pIdx != 10 && pIdx != 21) {
            short[] kitPal;

            if (players[pIdx].side == 0) {
              kitPal = homeKit;
            } else {
              kitPal = awayKit;
            }

            // The palette is shared by a whole side, so each player's own shirt and sock colours
            // are written into it just before that player is drawn.
            setSleeveColors(kitPal, players[pIdx].shirtColor, players[pIdx].sockColor);
            // Frame index facing + 8 * pose: eight facings per pose, each frame 288 bytes (24 x 24
            // pixels at two per byte).
            drawSprite(g, kitPal, drawX - 12, drawY - 12,
              spriteOffsets[players[pIdx].facing + 8 * players[pIdx].pose], 288, 20, 0);

            if (players[pIdx].action == 7 && players[pIdx].dazed) {
              sprites[16].drawRegion(g, drawX, drawY - 11 - 7, matchTick % 4 * 13, 0, 13, 11, 17, 0);
            }
          } else {
            sprites[6].drawRegion(g, drawX, drawY - 12, players[pIdx].side * 24, players[pIdx].pose * 24, 24, 24, 17, 0);
          }
        }

        if (ballDrawn == 0) {
          drawBall(g);
        }

        // The bottom goal is drawn after the players, so it covers anyone behind its frame.
        sprites[3].drawRegion(g, 125 - cameraX, 666 - cameraY, 0, 33, 102, 32, 20, 0);
        sprites[3].drawRegion(g, 125 - cameraX, 657 - cameraY, 103, 20, 90, 39, 20, 0);

        if (gameState != 3) {
          // The power bar, 41 px tall, fills from its bottom by 4 px per unit of hudBarLength.
          if (chargingPower) {
            g.setColor(-16768784);
            g.drawRect(2, 80, 6, 41);
            g.setColor(-934117);
            g.fillRect(3, 121 - 4 * hudBarLength, 5, 4 * hudBarLength);

            if (hudBarLength < 10) {
              hudBarLength += 2;
            }
          }

          // Pass-target hand: off screen it is pinned to the edge and arrowFrame picks an arrow
          // pointing toward the target; on screen it is drawn above the receiver.
          if (ownPossession && !ballMovingAI && hasPassTarget && playerCount > 1 && passTarget != selectedPlayer) {
            drawX = (short) (players[passTarget].posX - cameraX);
            drawY = (short) (players[passTarget].posY - cameraY);

            if (drawX < 3) {
              drawX = 3;

              if (drawY < -6) {
                arrowFrame = 1;
              } else if (drawY > 200) {
                arrowFrame = 3;
              } else {
                arrowFrame = 2;
              }
            } else if (drawX > 168) {
              drawX = 168;

              if (drawY < -6) {
                arrowFrame = 7;
              } else if (drawY > 200) {
                arrowFrame = 5;
              } else {
                arrowFrame = 6;
              }
            } else if (drawY < -6) {
              arrowFrame = 0;
            } else {
              arrowFrame = 4;
            }

            if (drawY < 20) {
              drawY = 21;
            } else if (drawY > 221) {
              drawY = 220;
            }

            sprites[14].drawRegion(g, drawX, drawY - 24, 11 * arrowFrame, 0, 11, 12, 17, 0);
          }

          // Shot aim triangle at arrowX: on the goal line while the top of the pitch is in view,
          // and pinned to the top of the screen while the camera is a little lower.
          if (ownPossession && cameraY < 105) {
            drawX = (short) (arrowX - cameraX);

            if (cameraY < 40) {
              directGraphics.fillTriangle(drawX, 44 - cameraY, drawX + 3, 46 - cameraY, drawX - 3, 46 - cameraY, -256);
              directGraphics.drawTriangle(drawX, 43 - cameraY, drawX + 4, 47 - cameraY, drawX - 4, 47 - cameraY, -16777216);
            } else {
              directGraphics.fillTriangle(drawX, 4, drawX + 3, 6, drawX - 3, 6, -256);
              directGraphics.drawTriangle(drawX, 3, drawX + 4, 7, drawX - 4, 7, -16777216);
            }
          }
        }

        if (gameState == 2) {
          if (ownPossession) {
            // possessionTicks counts frames drawn with home possession. The result page divides it by
            // matchTick for the possession share; for example, 300 of 1200 ticks gives 25%.
            possessionTicks++;
            g.drawString(playerNames[players[selectedPlayer].nameIndex], 3, 196, 20);
            g.drawString(playerNames[players[nearestPlayer].nameIndex], 167, 196, 24);
          } else {
            g.drawString(playerNames[players[selectedPlayer].nameIndex], 3, 196, 20);
            g.setColor(0);
            g.drawString(playerNames[players[receiverIndex].nameIndex], 167, 196, 24);
          }

          // Flags are 14x10 cells stacked in one column, at row team * 10.
          sprites[10].drawRegion(g, 2, 4, 0, homeTeam * 10, 14, 10, 20, 0);
          sprites[10].drawRegion(g, 47, 4, 0, awayTeam * 10, 14, 10, 20, 0);
          g.drawString(Integer.toString(homeGoals), 24, 6, 17);
          g.drawString(Integer.toString(awayGoals), 38, 6, 17);
          g.drawString(".", 30, 4, 20);
          // Scale real seconds to a 90-minute display: 5400 / matchLength is 30, 18 or 9 for 180,
          // 300 or 600. So 90 s into a 180 s match shows 45:00.
          displaySeconds = elapsedSeconds * (5400 / matchLength);
          int minutes = displaySeconds / 60;
          int seconds = displaySeconds % 60;

          // Two-digit minutes start 7 px further left; at 100 minutes or more the seconds are left
          // off.
          if (minutes < 10) {
            g.drawString(Integer.toString(minutes), 148, 6, 20);
          } else {
            g.drawString(Integer.toString(minutes), 141, 6, 20);
          }

          if (minutes < 100) {
            g.drawString(":", 155, 6, 20);

            if (seconds < 10) {
              g.drawString("0".concat(Integer.toString(seconds)), 159, 6, 20);
            } else {
              g.drawString(Integer.toString(seconds), 159, 6, 20);
            }
          }
        } else if (gameState == 3) {
          drawScoreboard(g);
        }

        break;
      }
      // Pause dialog; keyPressed maps its rows to resume, back to the menu and exit.
      case 4:
        drawDialog(g, "暂停",
          new String[] {
            menuLabels[menuIndexesC[0]], menuLabels[menuIndexesC[1]], menuLabels[menuIndexesC[2]],
          },
          menuChoice, 3);

        break;
      case 6:
        if (menuState != 0) {
          g.drawImage(degradeImage, 0, 0, 20);
        }

        g.drawImage(arrowImage, 167, 200, 20);

        switch (menuState) {
        case 0:
          g.drawImage(splashImage, 0, 0, 20);
          g.drawImage(arrowImage, 167, 200, 20);
          // Main menu: animated arrows above and below one 99x17 text strip cut from the text
          // sheet at row menuChoice.
          sprites[12].drawRegion(g, 88, 153, (int) (12L * (frameCounter % 4L)), 0, 12, 7, 17, 0);
          sprites[12].drawRegion(g, 88, 183, (int) (48L + 12L * (frameCounter % 4L)), 0, 12, 7, 17, 0);
          sprites[1].drawRegion(g, 88, 163, 0, menuChoice * 17, 99, 17, 17, 0);

          break;
        case 1:
          g.setColor(-1);
          g.drawRoundRect(23, 73, 129, 81, 10, 10);
          g.setColor(-16680193);
          g.fillRoundRect(24, 74, 127, 79, 10, 10);
          sprites[1].drawRegion(g, 88, 14, 0, 51, 99, 17, 17, 0);
          drawMenuList(g, menuIndexesD);

          break;
        case 2:
          g.setColor(-16484389);
          g.fillRect(0, 0, 176, 37);
          g.setColor(-256);
          g.setFont(smallFont);

          for (int line = 0; line < 9; ++line) {
            g.drawString(controlHelp[line], 88, 50 + 14 * line, 17);
          }

          sprites[1].drawRegion(g, 88, 10, 0, 68, 99, 17, 17, 0);

          break;
        case 3:
        // Team picker (3) and group table (6) share the frame, the home panel and the squad
        // average bars.
        case 6: {
          g.setColor(-1);
          g.drawRoundRect(7, 124, 162, 72, 10, 10);
          g.setColor(-16680193);
          g.fillRoundRect(8, 125, 160, 70, 10, 10);
          g.setColor(-1);
          g.drawRoundRect(7, 87, 70, 24, 10, 10);
          g.drawRoundRect(99, 87, 70, 24, 10, 10);
          g.drawRoundRect(10, 51, 156, 30, 10, 10);
          g.setColor(-10178561);
          g.fillRoundRect(8, 88, 68, 22, 10, 10);
          g.fillRoundRect(100, 88, 68, 22, 10, 10);
          g.fillRoundRect(11, 52, 154, 32, 10, 10);
          g.fillRoundRect(11, 48, 154, 32, 10, 10);
          g.setColor(-1);
          g.drawRoundRect(80, 27, 16, 84, 10, 10);
          g.drawRect(80, 0, 15, 6);
          g.setColor(-16760065);
          g.fillRoundRect(81, 28, 14, 82, 10, 10);
          g.fillRect(81, 0, 13, 6);

          if (singleMatch || menuState == 6) {
            sprites[22].drawAnchored(g, 88, 28, 17, 0);
          }

          if (singleMatch) {
            sprites[1].drawRegion(g, 88, 9, 0, 0, 99, 17, 17, 0);
          } else if (inTournament) {
            sprites[1].drawRegion(g, 88, 9, 0, 34, 99, 17, 17, 0);
          }

          g.drawString(countryNames[homeTeam], 3, 37, 20);
          sprites[10].drawRegion(g, 63, 35, 0, homeTeam * 10, 14, 10, 20, 0);
          drawSprite(g, homeKit, 28, 88, 0, 165, 20, 0);
          g.drawString("力量", 14, 49, 20);
          g.drawString("速度", 14, 61, 20);
          g.drawString("反应", 14, 73, 20);
          g.drawString("玩家", 48, 98, 20);
          g.setColor(-16777104);
          g.drawRect(52, 50, 25, 5);
          g.drawRect(52, 62, 25, 5);
          g.drawRect(52, 74, 25, 5);
          g.setColor(-1);
          g.fillRect(53, 51, 23, 4);
          g.fillRect(53, 63, 23, 4);
          g.fillRect(53, 75, 23, 4);
          g.setColor(-165630);
          // Bars start at x 53 and are drawn teamAvg - 53 or - 57 px wide: an average strength of
          // 70 gives 17 px.
          g.fillRect(53, 51, teamAvgC - 53, 4);
          g.fillRect(53, 63, teamAvgA - 57, 4);
          g.fillRect(53, 75, teamAvgB - 57, 4);

          // The away panel appears on the group table, and in a single match once the pick has
          // moved on to the away side.
          if (menuState == 6 || !inTournament && awayTurn) {
            g.drawString("力量", 162, 49, 24);
            g.drawString("速度", 162, 61, 24);
            g.drawString("范围", 162, 73, 24);
            g.drawString("电脑", 120, 98, 24);
            sprites[10].drawRegion(g, 99, 35, 0, awayTeam * 10, 14, 10, 20, 0);
            g.drawString(countryNames[awayTeam], 173, 37, 24);
            drawSprite(g, awayKit, 136, 88, 0, 165, 20, 0);
            g.setColor(-16777104);
            g.drawRect(101, 50, 25, 5);
            g.drawRect(101, 62, 25, 5);
            g.drawRect(101, 74, 25, 5);
            g.setColor(-1);
            g.fillRect(102, 51, 23, 4);
            g.fillRect(102, 63, 23, 4);
            g.fillRect(102, 75, 23, 4);
            g.setColor(-165630);
            g.fillRect(102, 51, teamAvgF - 53, 4);
            g.fillRect(102, 63, teamAvgD - 57, 4);
            g.fillRect(102, 75, teamAvgE - 57, 4);
          }

          if (menuState == 6) {
            if (teamIndex < 2 && animCounterB % 8 < 4) {
              g.setColor(0);
            }

            g.drawString("按3键随机选组", 88, 112, 17);
            sprites[11].drawAnchored(g, 67, 130, 20, 0);
            g.setColor(-2031617);
            g.fillRect(84, 143, 79, 48);
            g.fillRect(68, 144, 15, 47);
            g.setColor(-16777216);

            for (int rowB = 0; rowB < 5; ++rowB) {
              g.drawLine(67, 143 + 12 * rowB, 163, 143 + 12 * rowB);
            }

            for (int colB = 0; colB < 7; ++colB) {
              g.drawLine(67 + colB * 16, 143, 67 + colB * 16, 191);
            }

            // Rows show teamOrder slots 0..3 in order until group play has started, then in ranked
            // order from sortedTeams; column c reads teamStats[slot + 4c].
            for (byte rowB = 0; rowB < 4; ++rowB) {
              byte teamSlot = rowB;

              if (teamIndex > 1) {
                teamSlot = sortedTeams[rowB][0];
              }

              g.drawString(countryNames[teamOrder[teamSlot]], 10, 146 + 12 * rowB, 20);
              g.drawString(Integer.toString(teamStats[teamSlot]), 72, 146 + 12 * rowB, 20);

              for (byte colB = 1; colB < 6; ++colB) {
                if (teamStats[teamSlot + colB * 4] < 10) {
                  g.drawString(Integer.toString(teamStats[teamSlot + colB * 4]), 73 + colB * 16, 146 + 12 * rowB, 20);
                } else {
                  g.drawString(Integer.toString(teamStats[teamSlot + colB * 4]), 73 + colB * 16, 146 + 12 * rowB, 20);
                }
              }
            }
          } else {
            // Blinking frame around the current team; the national grid is 8 columns by 4 rows, so
            // id 13 sits in column 3, row 1, and the club grid has 2 rows.
            if (animCounterB % 6 < 3) {
              g.setColor(-1064933);

              if (!clubSides) {
                g.drawRect(12 + cursorIndex / 4 * 19, 132 + cursorIndex % 4 * 14, 17, 13);
              } else {
                g.drawRect(-292 + cursorIndex / 2 * 19, 146 + cursorIndex % 2 * 14, 17, 13);
              }
            }

            g.setColor(-16777216);

            // cursorIndex follows the side being chosen, so the frame drawn in the next frame
            // tracks it.
            if (!awayTurn) {
              cursorIndex = homeTeam;
            } else {
              cursorIndex = awayTeam;
            }

            if (!clubSides) {
              for (int col = 0; col < 8; ++col) {
                for (int row = 0; row < 4; ++row) {
                  g.fillRect(15 + col * 19, 135 + row * 14, 14, 10);
                  // Flags are laid out column-major, id row + 4 * col; club ids start 32 rows (320
                  // px) down the flag sheet, two per column.
                  sprites[10].drawRegion(g, 14 + col * 19, 134 + row * 14, 0, (row + col * 4) * 10, 14, 10, 20, 0);
                }
              }
            } else {
              for (int col = 0; col < 8; ++col) {
                for (int row = 0; row < 2; ++row) {
                  g.fillRect(15 + col * 19, 149 + row * 14, 14, 10);
                  sprites[10].drawRegion(g, 14 + col * 19, 148 + row * 14, 0, 320 + (row + col * 2) * 10, 14, 10, 20, 0);
                }
              }
            }

            // The bottom hint alternates every 15 frames between the squad-view key and the
            // club/national toggle key.
            if (animCounterB < 15) {
              g.setColor(0);
              g.drawString("按3键查看队员", 88, 112, 17);
            } else if (!clubSides) {
              g.setColor(0);
              g.drawString("按1键为俱乐部队", 88, 112, 17);
            } else {
              g.setColor(0);
              g.drawString("按1键为国家队", 88, 112, 17);
            }
          }

          break;
        }
        // Squad view: the team's 11 names and positions, the selected player's blinking spot on
        // the small pitch, and its strength, speed and range bars, each drawn stat - 20 px wide.
        case 4: {
          g.setColor(-1);
          g.drawRoundRect(99, 26, 76, 171, 10, 10);
          g.drawRoundRect(2, 112, 94, 84, 10, 10);
          g.drawRoundRect(2, 26, 75, 82, 10, 10);
          g.setColor(-16680193);
          g.fillRoundRect(100, 27, 74, 169, 10, 10);
          g.setColor(-10178561);
          g.fillRoundRect(3, 113, 92, 82, 10, 10);
          g.fillRoundRect(3, 27, 73, 80, 10, 10);
          g.setColor(-1);
          g.drawRoundRect(80, 27, 16, 81, 10, 10);
          g.drawRect(80, 0, 15, 6);
          g.setColor(-16760065);
          g.fillRoundRect(81, 28, 14, 79, 10, 10);
          g.fillRect(81, 0, 13, 6);
          sprites[23].drawAnchored(g, 13, 69, 20, 0);

          if (animCounterB % 16 < 8) {
            g.setColor(-65536);
            g.fillRect(cursorPositions[selectedRow * 2], cursorPositions[selectedRow * 2 + 1], 2, 2);
          }

          sprites[1].drawRegion(g, 88, 9, 0, 119, 99, 17, 17, 0);
          g.drawString(countryNames[cursorIndex], 22, 51, 20);
          sprites[10].drawRegion(g, 5, 29, 0, 10 * cursorIndex, 24, 10, 20, 0);

          if (awayTurn) {
            g.drawString("电脑", 152, 40, 20);
            drawSprite(g, awayKit, 121, 33, 0, 165, 20, 0);
          } else {
            g.drawString("玩家", 152, 40, 20);
            drawSprite(g, homeKit, 121, 33, 0, 165, 20, 0);
          }

          int baseIdx = 0;

          if (awayTurn) {
            baseIdx = 11;
          }

          // Actor of the shown player: home slots 0..10 or away 11..21.
          int selIdx = baseIdx + selectedRow;

          for (int ri = 0; ri < 11; ++ri) {
            int nameIdx = players[ri + baseIdx].nameIndex;

            // The selected row is drawn twice, 1 px apart, for a bold look.
            if (ri == selectedRow) {
              g.drawString(playerNames[nameIdx], 103, 55 + 13 * ri, 20);
              g.setColor(0);
              g.drawString(playerNames[nameIdx], 102, 54 + 13 * ri, 20);
              g.drawString(positionNames[ri], 159, 55 + 13 * ri, 20);
              g.setColor(0);
              g.drawString(positionNames[ri], 158, 54 + 13 * ri, 20);
            } else {
              g.drawString(playerNames[nameIdx], 102, 54 + 13 * ri, 20);
              g.drawString(positionNames[ri], 158, 54 + 13 * ri, 20);
            }
          }

          g.drawString("力量", 5, 115, 20);
          g.drawString("速度", 5, 139, 20);
          g.drawString("范围", 5, 163, 20);
          g.setColor(-16777104);
          g.drawRect(14, 129, 75, 7);
          g.drawRect(14, 153, 75, 7);
          g.drawRect(14, 177, 75, 7);
          g.setColor(-1);
          g.fillRect(15, 130, 74, 6);
          g.fillRect(15, 154, 74, 6);
          g.fillRect(15, 178, 74, 6);
          g.setColor(-165630);
          g.fillRect(15, 130, players[selIdx].strength - 20, 6);
          g.fillRect(15, 154, players[selIdx].speed - 20, 6);
          g.fillRect(15, 178, players[selIdx].range - 20, 6);

          break;
        }
        // Tournament menu; its first entry uses label 1 before any tournament exists and label 2
        // once one is under way.
        case 5:
          g.setColor(-1);
          g.drawRoundRect(23, 73, 129, 64, 10, 10);
          g.setColor(-16680193);
          g.fillRoundRect(24, 74, 127, 62, 10, 10);
          sprites[1].drawRegion(g, 88, 14, 0, 34, 99, 17, 17, 0);

          if (teamIndex == 0) {
            menuIndexesB[0] = 1;
          } else {
            menuIndexesB[0] = 2;
          }

          drawMenuList(g, menuIndexesB);

          break;
        // Bracket screen: one half at a time, from that half's eight round-of-16 entries down to
        // its finalist.
        case 7: {
          g.setColor(-16777216);
          g.fillRect(0, 0, 176, 16);
          g.setColor(0);
          g.drawString("冠军杯", 88, 4, 17);

          for (byte bi = 0; bi < 8; ++bi) {
            // bracketHalf picks which half of the bracket is shown: 8 first-round entries per half,
            // then 4, 2 and 1.
            sprites[10].drawRegion(g, 10 + bi * 20, 25, 0, 10 * lastSixteen[bi + 8 * bracketHalf], 14, 10, 20, 0);
          }

          for (byte bi = 0; bi < 4; ++bi) {
            sprites[10].drawRegion(g, 20 + bi * 40, 60, 0, 10 * lastEight[bi + 4 * bracketHalf], 14, 10, 20, 0);
          }

          for (byte bi = 0; bi < 2; ++bi) {
            sprites[10].drawRegion(g, 40 + bi * 80, 95, 0, 10 * lastFour[bi + 2 * bracketHalf], 14, 10, 20, 0);
          }

          sprites[10].drawRegion(g, 80, 130, 0, 10 * lastTwo[bracketHalf], 14, 10, 20, 0);
          g.setColor(-16580477);

          // A flashing triangle points toward the other half: right on half 0, left on half 1.
          if (bracketHalf == 0) {
            if (animCounterB < 15) {
              directGraphics.fillTriangle(147, 144, 153, 150, 147, 156, -16777216);
            } else {
              directGraphics.fillTriangle(147, 144, 153, 150, 147, 156, -256);
            }
          } else if (animCounterB < 15) {
            directGraphics.fillTriangle(27, 144, 21, 150, 27, 156, -16777216);
          } else {
            directGraphics.fillTriangle(27, 144, 21, 150, 27, 156, -256);
          }

          g.setColor(-16776321);
          g.fillRect(0, 173, 176, 35);
          break;
        }
        // Cup-won screen: credit lines scroll up under a fixed header, which is drawn after
        // clipping to the top 60 px.
        case 8:
          g.setColor(0);
          g.drawString("制作团队", 88, titleY, 17);
          g.drawString("游戏设计", 88, titleY + 30, 17);
          g.drawString("jean dupont", 88, titleY + 45, 17);
          g.drawString("程序设计", 88, titleY + 65, 17);
          g.drawString("paul durand", 88, titleY + 80, 17);
          g.drawString("图形设计", 88, titleY + 100, 17);
          g.drawString("marc lefevre", 88, titleY + 115, 17);
          g.drawString("luc moreau", 88, titleY + 125, 17);
          g.drawString("音效设计", 88, titleY + 145, 17);
          g.drawString("eric bernard", 88, titleY + 160, 17);
          g.setClip(0, 0, 176, 60);
          g.drawImage(degradeImage, 0, 0, 20);
          sprites[13].drawAnchored(g, 20, 8, 17, 0);
          sprites[13].drawAnchored(g, 156, 8, 17, 0);
          g.setColor(0);
          g.drawString("祝贺你!", 88, 20, 17);
          g.drawString("你赢得了冠军杯!", 88, 45, 17);
          titleY -= 2;

          if (titleY < -100) {
            titleY = 208;
          }

          break;
        case 9: {
          g.setColor(-16484389);
          g.fillRect(0, 0, 176, 37);

          // Page rotation: the first paint starts page 1, then each 4000 ms moves to the next,
          // wrapping from 3 to 1.
          if (creditsPage == 0) {
            creditsTime = System.currentTimeMillis();
            creditsPage = 1;
          } else if (System.currentTimeMillis() - creditsTime > 4000L) {
            ++creditsPage;

            if (creditsPage > 3) {
              creditsPage = 1;
            }

            creditsTime = System.currentTimeMillis();
          }

          int page = creditsPage - 1;
          g.setColor(-256);
          g.setFont(smallFont);

          for (int line = 0; line < creditsLines[page].length; ++line) {
            g.drawString(creditsLines[page][line], 88, 60 + 15 * line, 17);
          }

          sprites[1].drawRegion(g, 88, 10, 0, 85, 99, 17, 17, 0);

          break;
        }
        }

        break;
      // Shoot-out: background, ball and shadow, keeper, kicker and result dots, then stage
      // overlays, the charge bar and the wipe.
      case 7:
        sprites[18].drawAnchored(g, 0, 0, 20, 0);

        if (penaltyStage != 4) {
          // Before the kick the ball is drawn under the keeper; in flight it is drawn over it.
          if (!shotActive) {
            sprites[8].drawRegion(g, ballX, ballY + 2, 0, 9 * shadowSize, 9, 9, 17, 0);
          }

          // A flash marks the post a fast shot struck, at x 28, 87 or 145 by aim column and y 54
          // or 91 by row, shown only while the ball is at the end of its flight.
          if (penaltyHitPost && (penaltyKickIndex == penaltyCountB - 1 || penaltyKickIndex == penaltyCountB)) {
            int markX = 87;

            if (penaltyKickDir % 3 == 1) {
              markX = 28;
            } else if (penaltyKickDir % 3 == 0) {
              markX = 145;
            }

            int markY;

            if (penaltyKickDir < 4) {
              markY = 54;
            } else {
              markY = 91;
            }

            sprites[20].drawAnchored(g, markX, markY, 17, 0);
          }

          sprites[19].drawRegion(g, keeperX, keeperY, 40 * (penaltyPose / 4), 40 * (penaltyPose % 4), 40, 40, 17, 0);

          // Save flash: the same test updatePenalty uses to call a kick saved, shown once the ball
          // reaches the goal.
          if ((penaltyKickIndex == penaltyCountB - 1 || penaltyKickIndex == penaltyCountB)
            && penaltyTargetZone == penaltyKickDir && (penaltyCountB == 6 || penaltyTargetZone == 5)) {
            sprites[20].drawAnchored(g, ballX, ballY, 17, 0);
          }

          if (shotActive) {
            sprites[8].drawRegion(g, ballX, ballY + 2, penaltyAnimFrame % 2 * 9, 9 * shadowSize, 9, 9, 17, 0);
          }

          if (!awayTurn) {
            g.setColor(0);
            // Both sides take the same round index from their own squads.
            g.drawString(playerNames[penaltyNameBaseA + penaltyRoundA], 20, 169, 20);
          } else {
            g.drawString(playerNames[penaltyNameBaseB + penaltyRoundA], 20, 169, 20);
          }

          short[] penKit;

          if (awayTurn) {
            penKit = awayKit;
            // Trim colours are refreshed for whichever side is kicking.
            setTrimColors(penKit, awayTeam);
          } else {
            penKit = homeKit;
            setTrimColors(penKit, homeTeam);
          }

          // The kicker is a 40x64 frame from the penalty sheet, 1280 bytes each.
          drawSprite(g, penKit, kickerX, kickerY, penaltyFrame * 1280, 1280, 20, 0);

          // Kicks so far as dots: home in the left column, away in the right, one pair per 10-px
          // row; kick 3, the away kick of the second round, sits at x 160, y 141.
          for (byte ki = 0; ki < penaltyScores[0]; ++ki) {
            if (ki % 2 == 0) {
              sprites[0].drawRegion(g, 150, 131 + ki * 5, 8 * (penaltyResults[ki] - 1), 0, 8, 8, 20, 0);
            } else {
              sprites[0].drawRegion(g, 160, 131 + (ki - 1) * 5, 8 * (penaltyResults[ki] - 1), 0, 8, 8, 20, 0);
            }
          }
        }

        // Stage 1 with the player kicking shows the aim reticle over the chosen zone; stage 1 with
        // the away side kicking falls through to the zone numbers until the player has dived.
        switch (penaltyStage) {
        case 1:
          if (!awayTurn && !shotActive) {
            // Reticle centre: x 36 + 50 * ((zone - 1) % 3), y 66 - power plus 26 for the bottom
            // row (zone >> 2 is 1 for zones 4..6); zone 6 at power 2 gives (136, 90). The frame
            // row also steps with power.
            sprites[17].drawRegion(g, 36 + 50 * ((penaltyKickDir - 1) % 3), 66 - powerLevel + 26 * (penaltyKickDir >> 2),
              0, 28 * powerLevel, 28, 28, 17, 0);
            break;
          }

          if (penaltyTargetZone != 5) {
            break;
          }
        case 0:
          // Zone numbers blink 4 frames in every 8 before the shot; there are five, none on the
          // bottom-centre zone 5.
          if (!shotActive && penaltyAnimFrame % 8 < 4) {
            sprites[21].drawRegion(g, 32, 67, 0, 0, 11, 14, 20, 0);
            sprites[21].drawRegion(g, 81, 67, 11, 0, 11, 14, 20, 0);
            sprites[21].drawRegion(g, 130, 67, 22, 0, 11, 14, 20, 0);
            sprites[21].drawRegion(g, 32, 92, 33, 0, 11, 14, 20, 0);
            sprites[21].drawRegion(g, 130, 92, 44, 0, 11, 14, 20, 0);
          }

          break;
        case 4:
          g.setColor(-16777104);
          g.drawRect(50, 66, 76, 76);
          g.setColor(-16731905);
          g.fillRect(51, 67, 74, 74);

          // Final shoot-out score panel.
          if (penaltyScores[1] > penaltyScores[2]) {
            g.setColor(0);
            g.drawString(countryNames[homeTeam], 88, 77, 17);
            g.drawString(countryNames[awayTeam], 88, 124, 17);
            g.setColor(0);
            g.drawString(Integer.toString(penaltyScores[1]), 88, 91, 17);
            g.drawString(Integer.toString(penaltyScores[2]), 88, 110, 17);
          } else {
            g.setColor(0);
            g.drawString(countryNames[homeTeam], 88, 77, 17);
            g.setColor(0);
            g.drawString(countryNames[awayTeam], 88, 124, 17);
            g.drawString(Integer.toString(penaltyScores[1]), 88, 91, 17);
            g.setColor(0);
            g.drawString(Integer.toString(penaltyScores[2]), 88, 110, 17);
          }

          for (byte ki = 0; ki < penaltyScores[0]; ++ki) {
            if (ki % 2 == 0) {
              sprites[0].drawRegion(g, 150, 131 + ki * 5, 8 * (penaltyResults[ki] - 1), 0, 8, 8, 20, 0);
            } else {
              sprites[0].drawRegion(g, 160, 131 + (ki - 1) * 5, 8 * (penaltyResults[ki] - 1), 0, 8, 8, 20, 0);
            }
          }

          break;
        }

        // Charge bar while the player aims: 8 px per power level, 40 px at level 5.
        if (!awayTurn && penaltyStage < 2 && !shotActive) {
          g.setColor(-16777104);
          g.drawRect(4, 134, 6, 41);
          g.setColor(-16776992);
          g.fillRect(5, 175 - powerLevel * 8, 5, powerLevel * 8);
        }

        drawTransition(g);

        break;
      // Tutorial hint: a still scene for tutorialStep built from the play sheets; the drawSprite
      // offsets are frame starts in the 288-byte match sheet, so 5472 is frame 19.
      case 8:
        g.setColor(-16731905);
        g.fillRect(0, 0, 176, 208);
        g.setColor(-16776321);

        if (tutorialStep == 4) {
          g.fillRect(0, 0, 176, 18);
        } else {
          g.fillRect(0, 0, 87, 22);
          g.setColor(-16777216);
          g.fillRect(87, 0, 3, 170);
          g.fillRect(0, 170, 176, 3);
          g.setColor(-12466133);
          g.fillRect(90, 0, 86, 40);
          g.setColor(-9967344);
          g.fillRect(90, 40, 86, 40);
          g.setColor(-12466133);
          g.fillRect(90, 80, 86, 40);
          g.setColor(-9967344);
          g.fillRect(90, 120, 86, 40);
          g.setColor(-12466133);
          g.fillRect(90, 160, 86, 10);
        }

        g.setColor(-16776321);
        g.fillRect(0, 173, 176, 35);
        g.drawImage(arrowImage, 167, 200, 20);

        switch (tutorialStep) {
        case 0:
          g.setColor(255, 255, 255);
          g.drawString("传球", 44, 8, 17);
          g.drawString("传球", 43, 8, 17);
          g.drawString("看到白手了吗？", 5, 60, 20);
          g.drawString("按5键传球!", 5, 95, 20);
          sprites[14].drawRegion(g, 162, 138, 88, 0, 19, 10, 17, 0);
          sprites[4].drawRegion(g, 148, 123, 0, 0, 12, 12, 20, 0);
          drawSprite(g, homeKit, 150, 120, 5472, 288, 20, 0);
          drawSprite(g, homeKit, 110, 65, 6336, 288, 20, 0);
          sprites[14].drawRegion(g, 118, 53, 44, 0, 11, 12, 20, 0);

          break;
        case 1:
          g.setColor(255, 255, 255);
          g.drawString("射门", 44, 8, 17);
          g.drawString("射门", 43, 8, 17);
          g.drawString("看到黄箭头了吗?", 35, 45, 17);
          g.drawString("按8键可在不同", 35, 75, 17);
          g.drawString("的方向射门!", 35, 105, 17);
          g.setColor(-1);
          sprites[3].drawRegion(g, 90, 8, 5, 0, 102, 32, 20, 0);
          sprites[3].drawRegion(g, 90, 8, 108, 0, 90, 20, 20, 0);
          g.drawLine(90, 40, 176, 40);
          g.drawLine(90, 65, 176, 65);
          g.drawLine(90, 118, 176, 118);
          g.fillRect(129, 94, 2, 2);
          g.drawArc(85, 42, 90, 90, 225, 90);
          sprites[6].drawRegion(g, 118, 30, 24, 216, 24, 24, 20, 0);
          directGraphics.fillTriangle(157, 44, 160, 46, 154, 46, -256);
          directGraphics.drawTriangle(157, 43, 161, 47, 153, 47, -16777216);
          sprites[16].drawRegion(g, 129, 80, 52, 0, 7, 5, 20, 0);
          sprites[4].drawRegion(g, 133, 68, 0, 0, 12, 12, 20, 0);
          sprites[14].drawRegion(g, 99, 118, 164, 0, 19, 10, 17, 0);
          drawSprite(g, homeKit, 87, 100, 18720, 288, 20, 0);

          break;
        case 2:
          g.setColor(0);
          g.drawString("铲球", 44, 8, 17);
          g.drawString("铲球", 43, 8, 17);
          g.drawString("按5键铲球!", 5, 75, 20);
          g.setColor(-1);
          g.drawLine(173, 0, 173, 169);
          g.drawLine(90, 50, 173, 50);
          sprites[4].drawRegion(g, 117, 103, 0, 0, 12, 12, 20, 0);
          drawSprite(g, awayKit, 120, 100, 7776, 288, 20, 0);
          sprites[14].drawRegion(g, 102, 100, 164, 0, 19, 10, 17, 0);
          drawSprite(g, homeKit, 90, 82, 31968, 288, 20, 0);

          break;
        case 3:
          g.setColor(255, 255, 255);
          g.drawString("居中", 44, 8, 17);
          g.drawString("居中", 43, 8, 17);
          g.drawString("在空中按5键", 5, 60, 20);
          g.drawString("为居中!", 5, 90, 20);
          g.setColor(-1);
          g.drawLine(93, 8, 176, 8);
          g.drawLine(93, 8, 93, 169);
          g.drawArc(88, 3, 10, 10, 270, 90);
          sprites[14].drawRegion(g, 112, 88, 164, 0, 19, 10, 17, 0);
          drawSprite(g, homeKit, 100, 70, 18432, 288, 20, 0);
          sprites[16].drawRegion(g, 155, 87, 52, 0, 7, 5, 20, 0);
          sprites[4].drawRegion(g, 160, 65, 0, 0, 12, 12, 20, 0);

          break;
        case 4:
          g.setColor(255, 255, 255);
          g.drawString("难度", 88, 8, 17);
          g.drawString("难度", 87, 8, 17);
          g.drawString("在设定中可更改", 88, 60, 17);
          g.drawString("游戏的难度.", 88, 90, 17);

          break;
        case 5:
          g.setColor(255, 255, 255);
          g.drawString("手动传球", 44, 8, 17);
          g.drawString("手动传球", 43, 8, 17);
          g.drawString("按7或9键为手动", 5, 60, 20);
          g.drawString("传球及调整力度！", 5, 85, 20);
          g.setColor(-1);
          g.drawLine(90, 80, 176, 80);
          sprites[14].drawRegion(g, 152, 44, 88, 0, 19, 10, 17, 0);
          drawSprite(g, homeKit, 140, 26, 20160, 288, 20, 0);
          sprites[4].drawRegion(g, 144, 44, 0, 0, 12, 12, 20, 0);
          g.setColor(-16768784);
          g.drawRect(92, 80, 6, 41);
          g.setColor(-934117);
          g.fillRect(93, 89, 5, 32);

          break;
        case 6:
          g.setColor(255, 255, 255);
          g.drawString("旋转", 44, 8, 17);
          g.drawString("旋转", 43, 8, 17);
          g.drawString("在一个手动传球", 20, 60, 20);
          g.drawString("之后，用4或6键", 20, 80, 20);
          g.drawString("可踢出旋转球！", 20, 100, 20);
          g.setColor(-1);
          g.drawLine(90, 80, 176, 80);
          sprites[14].drawRegion(g, 152, 44, 164, 0, 19, 10, 17, 0);
          drawSprite(g, homeKit, 140, 26, 6336, 288, 20, 0);
          sprites[16].drawRegion(g, 102, 138, 52, 0, 7, 5, 20, 0);
          sprites[4].drawRegion(g, 108, 115, 0, 0, 12, 12, 20, 0);

          break;
        case 7:
          g.setColor(255, 255, 255);
          g.drawString("头球", 44, 8, 17);
          g.drawString("头球", 43, 8, 17);
          g.drawString("用8键可顶出", 5, 60, 20);
          g.drawString("一个高球！", 5, 80, 20);
          g.setColor(-1);
          sprites[3].drawRegion(g, 90, 8, 5, 0, 102, 32, 20, 0);
          sprites[3].drawRegion(g, 90, 8, 108, 0, 90, 20, 20, 0);
          g.drawLine(90, 40, 176, 40);
          g.drawLine(90, 65, 176, 65);
          g.drawLine(90, 118, 176, 118);
          g.fillRect(129, 94, 2, 2);
          g.drawArc(85, 42, 90, 90, 225, 90);
          sprites[6].drawRegion(g, 130, 30, 24, 120, 24, 24, 20, 0);
          sprites[16].drawRegion(g, 113, 58, 52, 0, 7, 5, 20, 0);
          sprites[4].drawRegion(g, 115, 48, 0, 0, 12, 12, 20, 0);
          sprites[14].drawRegion(g, 150, 88, 164, 0, 19, 10, 17, 0);
          drawSprite(g, homeKit, 138, 70, 28512, 288, 20, 0);

          break;
        case 8:
          g.setColor(255, 255, 255);
          g.drawString("群射", 44, 8, 17);
          g.drawString("群射", 43, 8, 17);
          g.drawString("按8键为拦截", 5, 65, 20);
          g.drawString("一个高空球。", 5, 95, 20);
          g.setColor(-1);
          sprites[3].drawRegion(g, 90, 8, 5, 0, 102, 32, 20, 0);
          sprites[3].drawRegion(g, 90, 8, 108, 0, 90, 20, 20, 0);
          g.drawLine(90, 40, 176, 40);
          g.drawLine(90, 65, 176, 65);
          g.drawLine(90, 118, 176, 118);
          g.fillRect(129, 94, 2, 2);
          g.drawArc(85, 42, 90, 90, 225, 90);
          sprites[6].drawRegion(g, 115, 30, 24, 72, 24, 24, 20, 0);
          sprites[16].drawRegion(g, 141, 95, 52, 0, 7, 5, 20, 0);
          sprites[4].drawRegion(g, 143, 80, 0, 0, 12, 12, 20, 0);
          sprites[14].drawRegion(g, 135, 114, 164, 0, 19, 10, 17, 0);
          drawSprite(g, homeKit, 125, 100, 27360, 288, 20, 0);

          break;
        }

        break;
      // Kit choice: both sides in their current kits; key 3 cycles kitVariant.
      case 9:
        if (splashImage != null) {
          g.drawImage(splashImage, 0, 0, 20);
        }

        g.drawString(countryNames[homeTeam], 5, 167, 20);
        drawSprite(g, homeKit, 65, 161, 0, 165, 20, 0);
        g.drawString(countryNames[awayTeam], 170, 167, 24);
        drawSprite(g, awayKit, 95, 161, 0, 165, 20, 0);
        g.setColor(5810175);
        g.fillRect(50, 193, 87, 13);

        if (frameCounter % 16L < 8L) {
          g.setColor(0);
        }

        g.drawString("按3键更变颜色", 88, 191, 17);
        g.drawImage(arrowImage, 163, 197, 20);
        break;
      }

      // Sleeps the rest of 62 ms from frameTime: a frame whose work took 20 ms sleeps 42 ms, and
      // one that took longer does not sleep.
      long sleepTime = 62L + frameTime - System.currentTimeMillis();

      if (sleepTime > 0L) {
        try {
          Thread.sleep(sleepTime);
        } catch (Exception sleepEx) {}
      }

      painting = false;
    }
  }

  /**
   * One frame of open play: pass-target search, away marking and chasing, sprint pacing, actor
   * updates, ball flight, out-of-play detection, camera follow, aim sweep and the match clock. Out
   * of play hands over to the stoppage step (phase 5), which picks the restart.
   */
  private void updatePlay() {
    // With the home side on the ball and no kick under way, look for a receiver every other frame,
    // first inside the facing cone (mode 0) and then wider (mode 1).
    if (ownPossession && kickTimer == 0 && !autoPass && !shotActive && !longPassFlag && !clearanceFlag) {
      kickTimer = 1;
      findPassTarget(0);
      if (!hasPassTarget && !autoPass) {
        findPassTarget(1);
      }
    }

    minDist = 1000;
    tempDX = 0;

    // Away outfield slots 11..20. While the away side has the ball and it is not in flight, each
    // marks the nearest home player lower on the pitch, and the deepest away player (largest y,
    // tracked in tempDX) is kept from attacking; otherwise each measures its distance to the ball
    // so the closest can chase.
    for (byte pi = 11; pi < 21; pi++) {
      if (!ownPossession && !ballMovingAI) {
        players[pi].attacking = true;
        players[pi].markDistance = 1000;

        for (byte pj = 0; pj < 11; pj++) {
          if (players[pi].posY < players[pj].posY) {
            tempDY = isqrt((players[pi].posX - players[pj].posX) * (players[pi].posX - players[pj].posX)
              + (players[pi].posY - players[pj].posY) * (players[pi].posY - players[pj].posY));
            if (tempDY < players[pi].markDistance) {
              players[pi].markDistance = tempDY;
            }
          }
        }

        if (players[pi].posY > tempDX) {
          tempDX = players[pi].posY;
          farthestPlayer = pi;
        }
      } else {
        players[pi].chasing = false;
        diffX = (short) (players[pi].posX - ballX);
        diffY = (short) (players[pi].posY - ballY);
        dist = isqrt(diffX * diffX + diffY * diffY);
        players[pi].distance = dist;
        if (dist < minDist) {
          minDist = dist;
          closestIndex = pi;
        }
      }
    }

    // closestIndex keeps its last value when this frame took the marking branch.
    players[closestIndex].chasing = true;
    nearestPlayer = closestIndex;
    players[farthestPlayer].attacking = false;

    // Every tenth frame control switches automatically when defending and the controlled player is
    // more than 35 px above the ball or within 5 px of a screen side, or when the player who just
    // crossed still has control.
    if (matchTick % 10 == 0
      && (!ownPossession && (players[selectedPlayer].posY < ballY - 35
        || players[selectedPlayer].posX - cameraX < 5
        || players[selectedPlayer].posX - cameraX > 170)
      || crossFlag && selectedPlayer == crossingPlayer)) {
      selectNearestPlayer();
    }

    // Sprint pacing: late in a cross, long pass or clearance the actors sprint; while the away
    // side has the ball, difficulty 1 keeps sprinting off until bonusTimer passes 10, and higher
    // levels keep it on until bonusTimer reaches 10.
    if (!tackling && !players[21].holdsBall) {
      if ((!ownPossession || ballMovingAI) && players[selectedPlayer].pose == 3) {
        standingStill = true;
      }

      if (Actor.dribbleCounter > 4 && (crossFlag || longPassFlag || clearanceFlag)) {
        Actor.sprinting = true;
      }

      if (!ownPossession) {
        if (difficulty == 1) {
          Actor.sprinting = false;
          bonusTimer++;
          if (bonusTimer > 10) {
            bonusTimer = 10;
            Actor.sprinting = true;
          }
        } else {
          Actor.sprinting = true;
          bonusTimer++;
          if (bonusTimer >= 10) {
            bonusTimer = 10;
            Actor.sprinting = false;
          }
        }
      }
    }

    // While the away keeper holds the ball, the controlled player stands facing down the pitch.
    if (players[21].holdsBall) {
      Actor.sprinting = false;
      players[selectedPlayer].facing = 6;
      standingStill = true;
    }

    // Control modes are rebuilt every frame: 0 for the controlled home slot, 1 for other home
    // slots, 2 for away slots.
    for (byte pi = 0; pi < playerCount; pi++) {
      players[pi].inZone = ballX >= zoneBounds[pi * 4]
        && ballX <= zoneBounds[pi * 4 + 1]
        && ballY >= zoneBounds[pi * 4 + 2]
        && ballY <= zoneBounds[pi * 4 + 3];
      if (pi <= 10) {
        players[pi].controlMode = 1;
        if (pi == selectedPlayer) {
          players[pi].controlMode = 0;
        }
      } else {
        players[pi].controlMode = 2;
      }

      players[pi].update();
    }

    if (ballMovingAI) {
      // Once Actor.dribbleCounter is back at 0 during a home pass, control moves to the receiver.
      if (autoPass && Actor.dribbleCounter == 0) {
        for (byte pi = 0; pi < 11; pi++) {
          players[pi].controlMode = 1;
        }

        selectedPlayer = passTarget;
        if (players[selectedPlayer].action == 3) {
          yellowCards--;
        } else if (players[selectedPlayer].action == 4) {
          redCards--;
        }

        if (selectedPlayer != 10) {
          standingStill = true;
        }

        players[selectedPlayer].controlMode = 0;
      }

      // Unless a home pass is travelling, control goes to the home outfielder nearest the ball.
      if (ownPossession && !autoPass || !ownPossession) {
        minDist = 1000;

        for (byte pi = 0; pi < 10; pi++) {
          diffX = (short) (players[pi].posX - ballX);
          diffY = (short) (players[pi].posY - ballY);
          dist = isqrt(diffX * diffX + diffY * diffY);
          if (dist < minDist) {
            minDist = dist;
            selectedPlayer = pi;
          }
        }

        for (byte pi = 0; pi < 11; pi++) {
          players[pi].controlMode = 1;
        }

        players[selectedPlayer].controlMode = 0;
      }

      ball.update();
    } else {
      Actor.actionMode = 15;
    }

    // Out of play: 1 top goal line (y below 38), 2 bottom (y above 682), 3 left touchline (x below
    // 23), 4 right (x above 317).
    int outSide = 0;
    if (ballY < 38) {
      outSide = 1;
    } else if (ballY > 682) {
      outSide = 2;
    } else if (ballX < 23) {
      outSide = 3;
    } else if (ballX > 317) {
      outSide = 4;
    }

    switch (outSide) {
    case 1:
    case 2: {
      // Goal-line zones: 1 and 3 are the posts (x 127..130 and 210..213), 2 and 4 wide of them;
      // inside the mouth 5 is over the bar (altitude above 15), 6 the bar (11..15) and 7 a goal.
      // At x 170 and altitude 12 the ball hits the bar.
      int zone;
      if (ballX < 131) {
        if (ballX > 126) {
          zone = 1;
        } else {
          zone = 2;
        }
      } else if (ballX > 209) {
        if (ballX < 214) {
          zone = 3;
        } else {
          zone = 4;
        }
      } else if (ballAltitude > 15) {
        zone = 5;
      } else if (ballAltitude > 10) {
        zone = 6;
      } else {
        zone = 7;
      }

      switch (zone) {
      case 1:
      case 3:
      case 6:
        // ball hit the post or bar and bounces back
        if (outSide == 1) {
          // Reflect back into play across y 40 or y 680: ballY 36 at the top becomes 44.
          ballY = (short) (80 - ballY);
        } else {
          ballY = (short) (1360 - ballY);
        }

        Actor.shotDy = (short) -Actor.shotDy;
        // A rebound off the woodwork when the ball was not in flight becomes an away goal kick.
        if (!ballMovingAI) {
          awayGoalKick = true;
          return;
        }

        selectNearestPlayer();
        playSound(6);
        return;
      case 2:
      case 4:
      case 5:
        // Wide or over: top line with home possession is an away goal kick, with away possession a
        // home corner; the bottom line mirrors this. bannerX 178 starts the banner just off the
        // right edge.
        if (outSide == 1) {
          if (ownPossession) {
            awayGoalKick = true;
            bannerX = 178;
          } else {
            homeCorner = true;
            bannerX = 178;
          }
        } else if (!ownPossession) {
          homeGoalKick = true;
          bannerX = 178;
        } else {
          awayCorner = true;
          bannerX = 178;
        }

        // The ball changes sides in every case here.
        ownPossession = !ownPossession;
        if (ballX < 131) {
          cornerSide = 0;
        } else {
          cornerSide = 1;
        }
        break;
      case 7: {
        playSound(5);
        byte scorer;
        // A goal at the top counts for home, credited to the controlled player; at the bottom for
        // away, credited to receiverIndex.
        if (outSide == 1) {
          homeGoals++;
          homeScored = true;
          bannerX = 178;
          scorer = selectedPlayer;
          if (ballY < 35) {
            ballY = 35;
          }
        } else {
          awayGoals++;
          awayScored = true;
          bannerX = 178;
          scorer = receiverIndex;
          if (ballY > 685) {
            ballY = 685;
          }
        }

        // scorerCount keeps counting past 10 while the log stops at 10 entries.
        if (scorerCount < 10) {
          scorerNames[scorerCount] = playerNames[players[scorer].nameIndex];
          scorerTimes[scorerCount] = elapsedSeconds;
          if (outSide == 1) {
            scorerSides[scorerCount] = 0;
          } else {
            scorerSides[scorerCount] = 1;
          }
        }

        scorerCount++;
        ballAltitude = 0;
        break;
      }
      default:
        break;
      }
      break;
    }
    // Throw-in to the side that did not have the ball, taken on the line it crossed and clamped to
    // y 50..660.
    case 3:
    case 4:
      if (ownPossession) {
        ownPossession = false;
        awayThrowIn = true;
      } else {
        ownPossession = true;
        homeThrowIn = true;
      }

      fieldSide = (byte) (ballY / 240);
      if (outSide == 3) {
        ballX = 20;
      } else {
        ballX = 320;
        fieldSide += 3;
      }

      if (ballY > 660) {
        ballY = 660;
      } else if (ballY < 50) {
        ballY = 50;
      }

      bannerX = 178;

      for (byte pi = 0; pi < 11; pi++) {
        players[pi].controlMode = 1;
      }

      // Thrower slot is 2 + ballX / 200 * 2: slot 2 on the left line (x 20) and slot 4 on the
      // right (x 320).
      selectedPlayer = (byte) (2 + ballX / 200 * 2);
      players[selectedPlayer].controlMode = 0;
      break;
    default:
      break;
    }

    // Camera follow: 2-px steps while the ball is outside 80..96 px from the view's left, then
    // 1-px steps toward 86..90, settling it near the 88-px centre; y does the same with 96..112
    // and 102..106 around 104.
    if (ballX - cameraX > 96) {
      cameraX += 2;
    } else if (ballX - cameraX < 80) {
      cameraX -= 2;
    }

    if (ballX - cameraX > 90) {
      cameraX++;
    } else if (ballX - cameraX < 86) {
      cameraX--;
    }

    if (ballY - cameraY > 112) {
      cameraY += 2;
    } else if (ballY - cameraY < 96) {
      cameraY -= 2;
    }

    if (ballY - cameraY > 106) {
      cameraY++;
    } else if (ballY - cameraY < 102) {
      cameraY--;
    }

    if (cameraX < 16) {
      cameraX = 16;
    } else if (cameraX > 148) {
      cameraX = 148;
    }

    if (cameraY < -20) {
      cameraY = -20;
    } else if (cameraY > 532) {
      cameraY = 532;
    }

    // Out of play freezes the ball and starts the stoppage sequence; outside open play the match
    // is reset instead.
    if (outSide != 0) {
      ballMovingAI = false;
      if (gameState == 2) {
        gameState = 3;
        phase = 5;
        phaseTick = 0;
        transitionTick = 0;
      } else {
        resetMatch(2);
      }
      return;
    }

    // The aim arrow sweeps while no shot is flying: from 170 it reaches 234 in four steps, then
    // turns back.
    if (!shotActive) {
      arrowX += 16 * arrowDir;
      if (arrowX >= 234 && arrowDir == 1) {
        arrowDir = -1;
      } else if (arrowX <= 106 && arrowDir == -1) {
        arrowDir = 1;
      }
    }

    matchTick++;
    if (refTimer > 0) {
      refTimer++;
      if (refTimer == 12) {
        refTimer = 0;
      }
    }

    if (kickTimer > 0) {
      kickTimer++;
      if (kickTimer == 2) {
        kickTimer = 0;
      }
    }

    // Clock: one second per 1000 ms or more. A period ends only with the ball in the middle band
    // (y 168..552) unless 10/9 of the period has passed, so with 180 s full time can wait until
    // 200 s.
    if (System.currentTimeMillis() - lastSecondTime > 999L && gameState == 2) {
      elapsedSeconds++;
      lastSecondTime = System.currentTimeMillis();
      if (!extraTime) {
        if (elapsedSeconds >= matchLength) {
          if (elapsedSeconds >= matchLength * 10 / 9 || ballY > 167 && ballY < 553) {
            gameState = 3;
            phase = 5;
            phaseTick = 0;
            // A draw goes to extra time except in tournament group games (inTournament with
            // teamIndex 1..3).
            if (homeGoals == awayGoals && (!inTournament || teamIndex > 3)) {
              extraTime = true;
              halfTimeFlag = false;
              halfTimeDue = true;
              elapsedSeconds = 0;
              // Extra time lasts a third of matchLength, 60 s for a 180-s match, with its half at
              // 30 s.
              timeLimit = (short) (matchLength / 3);
              bannerX = -2;
              lowerBannerX = 178;
            } else {
              periodEnded = true;
              // matchesPlayed counts finished matches up to 15 and is stored in record byte 1.
              if (matchesPlayed < 15) {
                matchesPlayed++;
              }
            }
          }
        } else if (elapsedSeconds >= matchLength >> 1 && halfTimeDue
          && (elapsedSeconds >= (matchLength >> 1) * 10 / 9 || ballY > 167 && ballY < 553)) {
          // Half time works the same way at half the period.
          gameState = 3;
          phase = 5;
          phaseTick = 0;
          halfTimeFlag = true;
          bannerX = -2;
          lowerBannerX = 178;
          // The clock is set back to exactly half, so a late half time still restarts at 45:00 on
          // the display.
          elapsedSeconds = matchLength >> 1;
        }
      } else if (elapsedSeconds >= timeLimit) {
        // End of extra time ends the match whatever the score.
        if (elapsedSeconds >= timeLimit * 10 / 9 || ballY > 167 && ballY < 553) {
          gameState = 3;
          phase = 5;
          phaseTick = 0;
          periodEnded = true;
          extraTime = false;
          if (matchesPlayed < 15) {
            matchesPlayed++;
          }
        }
      } else if (elapsedSeconds >= timeLimit >> 1 && halfTimeDue
        && (elapsedSeconds >= (timeLimit >> 1) * 10 / 9 || ballY > 167 && ballY < 553)) {
        gameState = 3;
        phase = 5;
        phaseTick = 0;
        halfTimeFlag = true;
        bannerX = -2;
        lowerBannerX = 178;
        elapsedSeconds = timeLimit >> 1;
      }
    }
  }

  /**
   * Stoppages and set pieces. Phases: 0 goal, 1 throw-in, 2 goal kick, 3 corner, 4 kick-off, 5
   * stoppage and restart choice, 6 half time, 7 result, 8
   * extra-time break, 9 line-ups. Each phase waits for the wipe to finish (transitionType back to
   * 0) before acting.
   */
  private void updateCutscene() {
    try {
      // The wipe advances first, so a phase sees transitionType 0 in the same frame the wipe ends.
      tickTransition();
      animTick++;
      if (animTick > 32) {
        animTick = 0;
      }

      // During the stoppage frames of a set piece the ball keeps moving; in the other phases any
      // kick still in progress is cleared.
      if (homeGoalKick || awayGoalKick || homeCorner || awayCorner) {
        if (phase == 5) {
          ball.update();
        } else {
          clearFlags();
        }
      }

      // Every actor steps in stoppage mode (playMode 2, inactive).
      for (byte pi = 0; pi < 22; pi++) {
        players[pi].playMode = 2;
        players[pi].active = false;
        players[pi].update();
      }

      if (cameraX < 16) {
        cameraX = 16;
      } else if (cameraX > 148) {
        cameraX = 148;
      }

      if (cameraY < -20) {
        cameraY = -20;
      } else if (cameraY > 532) {
        cameraY = 532;
      }

      switch (phase) {
      case 0: {
        int frameSel;
        // Celebration frame over 8 frames: 14 for two, 15 for two, 16 for two, 15 for two.
        if (frameCounter % 8L < 2L) {
          frameSel = 14;
        } else if (frameCounter % 8L > 3L && frameCounter % 8L < 6L) {
          frameSel = 16;
        } else {
          frameSel = 15;
        }

        // awayScored marks an away goal: the away outfield celebrates, moving up 4 px a frame,
        // while the home side stands still. The other branch mirrors this.
        if (awayScored) {
          for (byte pi = 0; pi < 10; pi++) {
            players[pi].pose = 0;
          }

          for (byte pi = 11; pi < 21; pi++) {
            players[pi].pose = (byte) frameSel;
            players[pi].posY -= 4;
            players[pi].facing = 2;
          }

          players[10].pose = 11;
        } else {
          for (byte pi = 0; pi < 10; pi++) {
            players[pi].facing = 6;
            players[pi].posY += 4;
            players[pi].pose = (byte) frameSel;
          }

          for (byte pi = 11; pi < 21; pi++) {
            players[pi].pose = 0;
          }

          players[21].pose = 11;
        }

        // First pan the camera to the centre circle (x 79..85, y 251..261) in 3- and 5-px steps,
        // then start a closing wipe.
        if (transitionTick == 0) {
          int settled = 0;
          if (cameraX < 79) {
            cameraX += 3;
          } else if (cameraX > 85) {
            cameraX -= 3;
          } else {
            settled++;
          }

          if (cameraY < 251) {
            cameraY += 5;
          } else if (cameraY > 261) {
            cameraY -= 5;
          } else {
            settled++;
          }

          if (settled == 2) {
            transitionTick = 1;
            transitionType = 1;
          }
          return;
        }

        // Behind the closed wipe the players return to their start spots; a goal during extra time
        // goes straight to the result screen.
        if (transitionTick == 1 && transitionType == 0) {
          for (byte pi = 0; pi < 22; pi++) {
            players[pi].posX = startPositions[pi * 3];
            players[pi].posY = startPositions[pi * 3 + 1];
          }

          if (extraTime) {
            phase = 7;
            return;
          }

          for (byte pi = 0; pi < 11; pi++) {
            players[pi].controlMode = 1;
          }

          // The side that conceded kicks off: a home goal (homeScored) gives the away side the
          // ball.
          if (homeScored) {
            awayKickOff = true;
            ownPossession = false;
          } else {
            homeKickOff = true;
            ownPossession = true;
          }

          // resetMatch(0) keeps score and clock; the wipe then opens on the kick-off phase.
          resetMatch(0);
          transitionType = 2;
          phase = 4;
          bannerY = 200;
        }
        return;
      }
      case 1:
        // First throw-in frame: ball on the touchline it crossed and camera at that side.
        if (transitionTick == 0) {
          transitionTick = 1;
          if (fieldSide < 3) {
            ballX = 25;
            cameraX = 10;
          } else {
            ballX = 315;
            cameraX = 154;
          }

          ballAltitude = 7;
        }

        if (transitionType != 0) {
          return;
        }

        // The throw is taken 12 frames after the wipe opens, or at once when a key has set
        // transitionTick to 16.
        transitionTick++;
        if (transitionTick > 12) {
          // A home throw goes to slot 4, which takes control; an away throw goes from
          // Actor.ballOwner to slot 16.
          if (homeThrowIn) {
            passTarget = 4;
            players[selectedPlayer].pose = 14;
            setupTackle(selectedPlayer, passTarget);

            for (byte pi = 0; pi < 11; pi++) {
              players[pi].controlMode = 1;
            }

            selectedPlayer = passTarget;
            players[selectedPlayer].controlMode = 0;
          } else {
            players[11].pose = 14;
            setupTackle(Actor.ballOwner, 16);
          }

          // Every actor returns to open play with nobody holding the ball.
          for (byte pi = 0; pi < 22; pi++) {
            players[pi].playMode = 1;
            players[pi].action = 0;
            players[pi].holdsBall = false;
          }

          for (byte pi = 11; pi < 22; pi++) {
            players[pi].controlMode = 2;
          }

          ball.playMode = 1;
          longPassFlag = false;
          homeThrowIn = false;
          awayThrowIn = false;
          standingStill = false;
          gameState = 2;
        }
        return;
      case 2:
        // The ball goes to the kicking side's own end, camera with it.
        if (transitionTick == 0) {
          // awayGoalKick puts the ball at the top end (y 60), homeGoalKick at the bottom end (y 648).
          if (awayGoalKick) {
            ballX = 126;
            ballY = 60;
            cameraX = 43;
            cameraY = -39;
            players[21].pose = 12;
          } else {
            ballX = 211;
            ballY = 648;
            cameraX = 118;
            cameraY = 539;
            players[10].pose = 12;
          }
        }

        if (transitionType != 0) {
          return;
        }

        // Only away goal kicks count down by themselves; a home goal kick waits for an action key.
        if (awayGoalKick) {
          transitionTick++;
        }

        if (transitionTick > 12) {
          clearanceFlag = true;
          players[21].pose = 13;
          Actor.dribbleCounter = 0;
          if (awayGoalKick) {
            // Angles follow the facing table (facing times 45): 270 is down the screen, 90 up.
            Actor.shotAngle = 270;
          } else {
            Actor.shotAngle = 90;
          }

          gameState = 2;
          ball.playMode = 1;

          for (byte pi = 0; pi < 22; pi++) {
            players[pi].playMode = 1;
            players[pi].action = 0;
          }

          homeGoalKick = false;
          awayGoalKick = false;
        }
        return;
      case 3:
        if (transitionTick == 0) {
          transitionTick = 1;
          // Corner spots sit at x 25 or 315 by cornerSide, with the kick angled back into the
          // pitch.
          if (awayCorner) {
            ballY = 679;
            cameraY = 497;
            if (cornerSide == 0) {
              ballX = 25;
              cameraX = 0;
              Actor.shotAngle = 30;
            } else {
              ballX = 315;
              cameraX = 164;
              Actor.shotAngle = 150;
            }
          } else {
            ballY = 41;
            cameraY = 15;
            if (cornerSide == 0) {
              ballX = 25;
              cameraX = 0;
              Actor.shotAngle = 330;
            } else {
              ballX = 315;
              cameraX = 164;
              Actor.shotAngle = 210;
            }
          }
        }

        if (transitionType != 0) {
          return;
        }

        // Away corners are taken automatically after 12 frames; home corners wait for a key.
        if (awayCorner) {
          transitionTick++;
        }

        if (transitionTick > 12) {
          gameState = 2;
          crossFlag = true;
          ball.playMode = 1;

          for (byte pi = 0; pi < 22; pi++) {
            players[pi].playMode = 1;
            players[pi].action = 0;
          }

          homeCorner = false;
          awayCorner = false;
        }
        return;
      case 4:
        // Kick-off setup: ball on the centre spot (170, 360) and the camera centred on it.
        if (transitionTick == 0) {
          transitionTick = 1;
          cameraX = 82;
          cameraY = 256;
          ballX = 170;
          ballY = 360;
          ballAltitude = 0;
        }

        if (transitionType != 0) {
          return;
        }

        // Away kick-offs start by themselves after 12 frames; home kick-offs wait for a key.
        if (awayKickOff) {
          transitionTick++;
        }

        // Kick-off also waits for the banner (bannerY is its y) to slide off above the screen.
        if (transitionTick > 12 && bannerY < -10) {
          for (byte pi = 0; pi < 22; pi++) {
            players[pi].playMode = 1;
            players[pi].action = 0;
          }

          ball.playMode = 1;

          for (byte pi = 0; pi < 11; pi++) {
            players[pi].controlMode = 1;
          }

          players[selectedPlayer].controlMode = 0;
          if (awayKickOff) {
            players[11].holdsBall = true;
            ownPossession = false;
            // isOpenLane runs for its side effect of choosing upReceiver, which passToRunner then
            // uses.
            isOpenLane(11, 0);
            passToRunner(11, 0);
          } else {
            // A home kick-off is an automatic pass to the receiver found in front of the
            // controlled player's facing.
            autoPass = true;
            findPassTarget(0);
            kickPass();
          }

          homeKickOff = false;
          awayKickOff = false;
          gameState = 2;
        }
        return;
      case 5:
        // Stoppage: frame 1 plays a sound (0 for an ordinary stoppage, 1 at the end of a period,
        // none for a goal), frame 12 starts the closing wipe, and once the wipe has closed the
        // restart is chosen.
        phaseTick++;
        if (phaseTick == 1) {
          if (!periodEnded && !homeScored && !awayScored) {
            playSound(0);
            return;
          }

          if (periodEnded) {
            playSound(1);
          }
          return;
        }

        if (phaseTick == 12) {
          transitionFrame = 0;
          transitionType = 1;
          return;
        }

        if (phaseTick > 12) {
          // Pinned at 100, so the frame-1 and frame-12 steps never repeat while waiting for the
          // wipe.
          phaseTick = 100;
          if (transitionType != 0) {
            return;
          }

          transitionType = 2;
          transitionTick = 0;
          // Restart priority: kick-off, goal, goal kick, throw-in, corner, then half
          // time, extra time and full time.
          if (!homeKickOff && !awayKickOff) {
            if (!homeScored && !awayScored) {
              if (!homeGoalKick && !awayGoalKick) {
                if (!homeThrowIn && !awayThrowIn) {
                  if (!homeCorner && !awayCorner) {
                    if (halfTimeFlag) {
                      phase = 6;
                    } else if (extraTime) {
                      phase = 8;
                    } else if (periodEnded) {
                      resultPage = 0;
                      phase = 7;
                    }
                  } else {
                    phase = 3;
                  }
                } else {
                  phase = 1;
                }
              } else {
                phase = 2;
              }
            } else {
              phase = 0;
              playSound(2);
            }
          } else {
            phase = 4;
            bannerY = 200;
          }

          // Control resets to slot 0 for every restart.
          for (byte pi = 0; pi < 11; pi++) {
            players[pi].controlMode = 1;
            players[pi].action = 0;
          }

          selectedPlayer = 0;
          players[0].controlMode = 0;

          for (byte pi = 11; pi < 22; pi++) {
            players[pi].controlMode = 2;
            players[pi].action = 0;
            players[pi].holdsBall = false;
          }

          resetStats();
          clearFlags();
        }
        return;
      case 6:
        // Half time ends only after the key sets transitionTick to 1 and both banners have slid
        // off (lowerBannerX below 0).
        if (transitionTick == 1 && lowerBannerX < 0) {
          transitionTick = 0;
          phase = 4;
          bannerY = 200;
          // hintsOff 0 means hints are on: a tutorial screen (state 8) is shown before play
          // resumes.
          if (hintsOff == 0) {
            endTimer = 0;
            gameState = 8;
          }
        }
        return;
      case 8:
        // The extra-time break ends on a key; its kick-off banner starts at y 73 instead of 200.
        if (transitionTick == 1) {
          transitionTick = 0;
          phase = 4;
          bannerY = 73;
          if (hintsOff == 0) {
            endTimer = 0;
            gameState = 8;
          }
        }
        return;
      default:
        return;
      }
    } catch (Exception e) {
    }
  }

  private void updateSplash() {
    try {
      // One load step per frame; the step number picks the resource in loadResource.
      if (loadStep >= 0) {
        loadResource(loadStep, pendingAction);
        loadStep++;
      }

      // After 31 steps (0..30) act on pendingAction. Match and shoot-out loads only do work at
      // step 26, so their bar still takes 31 frames.
      if (loadStep == 31) {
        switch (pendingAction) {
        case 0:
          // Startup done: open the main menu; later loads started from the kit screen use
          // pendingAction 1.
          loadStep = 0;
          pendingAction = 1;
          gameState = 6;
          menuState = 0;
          drawX = 0;
          resetMatch(2);
          break;
        case 1:
          // Match loaded: show a hint first if hints are on, then the line-ups (phase 9), with
          // home to kick off.
          loadStep = 0;
          if (hintsOff == 0) {
            endTimer = 0;
            gameState = 8;
          } else {
            gameState = 3;
          }

          phase = 9;
          phaseTick = 0;
          homeKickOff = true;
          playerCount = 22;
          drawX = 0;
          ownPossession = true;
          homeShots = 0;
          awayShots = 0;

          // "0" marks an unused scorer entry, where the scorer page stops.
          for (byte pi = 0; pi < 10; pi++) {
            scorerNames[pi] = "0";
          }

          scorerCount = 0;
          matchTick = 0;
          possessionTicks = 0;
          lastSecondTime = System.currentTimeMillis();
          break;
        case 3:
          loadStep = 0;
          pendingAction = 1;
          startPenalty();
          break;
        default:
          break;
        }
      }
    } catch (Exception e) {
    }
  }

  private void resetMenu() {
    menuChoice = 0;
    menuChoiceB = 0;
    menuConfirm = 0;
    cursorOffsetY = 0;
    drawX = 0;
  }

  /**
   * Per-frame menu logic for gameState 6: acts on confirmations left by keyPressed and animates
   * the cursor. An exception ends that frame's update silently.
   */
  private void updateMenu() {
    try {
      animCounterB++;
      if (animCounterB == 30) {
        animCounterB = 0;
      }

      switch (menuState) {
      case 0:
        // Main menu entries by menuChoice: 0 single match, 1 straight to penalties, 2 tournament
        // menu, 3 settings, 4 controls, 5 credits, 6 exit.
        if (menuConfirm == 1) {
          if (menuChoice == 0) {
            singleMatch = true;
            selectionStep = 0;
            applyTeamKits();
            clubSides = false;
            menuState = 3;
          } else if (menuChoice == 1) {
            pendingAction = 3;
            homeTeam = 0;
            awayTeam = 1;
            gameState = 1;
          } else if (menuChoice == 2) {
            menuState = 5;
          } else if (menuChoice == 3) {
            menuState = 1;
          } else if (menuChoice == 4) {
            menuState = 2;
          } else if (menuChoice == 5) {
            menuState = 9;
            creditsPage = 0;
          } else {
            gameState = 5;
          }

          resetMenu();
        }
        break;
      case 1:
        if (menuConfirm == 1) {
          // Settings stay on screen, so the confirm is cleared at once to take the next press.
          menuConfirm = 0;
          if (menuChoice == 0) {
            difficulty++;
            if (difficulty > 5) {
              difficulty = 1;
            }
          } else if (menuChoice == 1) {
            // Match length cycles 180, 300, 600 s.
            if (matchLength == 180) {
              matchLength = 300;
            } else if (matchLength == 300) {
              matchLength = 600;
            } else {
              matchLength = 180;
            }
          } else if (menuChoice == 2) {
            // Turning sound on plays a confirmation; turning it off is silent.
            soundOff = (byte) (1 - soundOff);
            if (soundOff == 0) {
              playSound(4);
            }
          } else if (menuChoice == 3) {
            hintsOff = 1 - hintsOff;
          } else {
            menuState = 0;
            resetMenu();
            saveSettings();
          }
        }
        break;
      case 3:
        // Averages are recomputed every frame so the bars follow the team under the cursor.
        computeTeamAverages();
        if (menuConfirm == 1) {
          resetMenu();
          // Confirmed pick: a single match goes to the kit screen; a national tournament draws the
          // groups if none exists and shows the table; a club tournament draws a random 16 and
          // shows the bracket.
          if (singleMatch) {
            gameState = 9;
          } else if (!clubSides) {
            if (teamIndex == 0) {
              teamIndex = 1;
              pickRandomTeams();
              awayTeam = teamOrder[teamIndex];
              applyTeamKits();
              menuConfirm = 0;
            }

            menuState = 6;
          } else {
            pickRandomSquad();
            awayTeam = lastSixteen[1];
            menuState = 7;
          }
        }
        break;
      case 5:
        if (menuConfirm == 1) {
          // Tournament menu: choice 2 goes back (discarding a draw not yet begun), choice 1 clears
          // saved progress, choices 0 and 1 then open the picker, group table or bracket by
          // teamIndex.
          if (menuChoice == 2) {
            if (teamIndex == 0) {
              clearTeams();
            }

            menuState = 0;
          } else {
            if (menuChoice == 1) {
              clearTeams();
            }

            inTournament = true;
            selectionStep = teamIndex;
            if (teamIndex == 0) {
              clubSides = false;
              menuState = 3;
              applyTeamKits();
            } else if (teamIndex <= 3) {
              menuState = 6;
              homeTeam = teamOrder[0];
              awayTeam = teamOrder[teamIndex];
              sortStandings();
              applyTeamKits();
            } else if (teamIndex >= 4) {
              menuState = 7;
            }
          }

          resetMenu();
        }
        break;
      case 6:
        computeTeamAverages();
        if (menuConfirm == 1) {
          // Key 3 on the group table asks for a new random group draw.
          pickRandomTeams();
          awayTeam = teamOrder[teamIndex];
          applyTeamKits();
          menuConfirm = 0;
        }
        break;
      default:
        break;
      }

      // Ease the cursor 7 px per frame toward row menuChoice, rows 14 px apart: reaching row 2
      // from row 0 takes 4 frames (7, 14, 21, 28).
      byte target = (byte) (14 * menuChoice);
      if (cursorOffsetY < target) {
        cursorOffsetY += 7;
      } else if (cursorOffsetY > target + 1) {
        cursorOffsetY -= 7;
      } else {
        cursorOffsetY = target;
      }

      if (cursorOffsetY < 0) {
        cursorOffsetY = 0;
      }

      // blinkFrame runs 1, 2, 3 and back to 0.
      if (blinkFrame > 0) {
        blinkFrame++;
      }

      if (blinkFrame >= 4) {
        blinkFrame = 0;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Draws the shadow, then the ball: the shadow moves left and down by the altitude, altitude
   * picks the ball's size row (below 6, 6..8, 9 and up), and the ball frame comes from
   * Actor.animFrame.
   */
  private void drawBall(Graphics graphics) {
    shadowX = (short) (ballX - cameraX);
    shadowY = (short) (ballY - cameraY);
    if (ballAltitude < 6) {
      shadowSize = 0;
    } else if (ballAltitude < 9) {
      shadowSize = 1;
    } else {
      shadowSize = 2;
    }

    sprites[16].drawRegion(graphics, shadowX - 5 - ballAltitude, shadowY - 2 + ballAltitude, 52, 0, 7, 5, 20, 0);
    sprites[4].drawRegion(graphics, shadowX - 6, shadowY - 6, Actor.animFrame * 12, shadowSize * 12, 12, 12, 20, 0);
  }

  /**
   * HUD for stoppages: clock and score as in play, then the phase's banner or panel, then the
   * wipe. An exception drops the rest of that frame's HUD.
   */
  private void drawScoreboard(Graphics graphics) {
    try {
      displaySeconds = elapsedSeconds * (5400 / matchLength);
      int minutes = displaySeconds / 60;
      int seconds = displaySeconds % 60;
      if (minutes < 10) {
        graphics.drawString(Integer.toString(minutes), 148, 6, 20);
      } else {
        graphics.drawString(Integer.toString(minutes), 141, 6, 20);
      }

      if (minutes < 100) {
        graphics.drawString(":", 155, 6, 20);
        if (seconds < 10) {
          graphics.drawString("0".concat(Integer.toString(seconds)), 159, 6, 20);
        } else {
          graphics.drawString(Integer.toString(seconds), 159, 6, 20);
        }
      }

      sprites[10].drawRegion(graphics, 2, 4, 0, homeTeam * 10, 14, 10, 20, 0);
      sprites[10].drawRegion(graphics, 47, 4, 0, awayTeam * 10, 14, 10, 20, 0);
      graphics.drawString(Integer.toString(homeGoals), 24, 6, 17);
      graphics.drawString(Integer.toString(awayGoals), 38, 6, 17);
      graphics.drawString(".", 30, 4, 20);
      graphics.drawImage(arrowImage, 167, 200, 20);
      switch (phase) {
      case 4:
        bannerX = 88;
        // The kick-off banner rises 15 px per frame to y 50, then, once the kick-off is due, keeps
        // rising until updateCutscene sees it above -10.
        if (transitionTick < 12) {
          if (bannerY > 50) {
            bannerY -= 15;
          }
        } else {
          bannerY -= 15;
        }

        sprites[7].drawRegion(graphics, bannerX, bannerY, 0, 15, 71, 15, 17, 0);
        // A home kick-off marks the centre spot with a hand.
        if (homeKickOff) {
          sprites[14].drawRegion(graphics, 170 - cameraX + 26, 360 - cameraY - 32, 44, 0, 11, 12, 17, 0);
        }
        break;
      case 5:
        // Stoppage banner by cause: throw-in, goal, goal kick, corner, then half time or extra
        // time; each slides to x 88 from where it started.
        if (!homeThrowIn && !awayThrowIn) {
          if (!homeScored && !awayScored) {
            if (!homeGoalKick && !awayGoalKick) {
              if (!homeCorner && !awayCorner) {
                if (halfTimeFlag) {
                  if (bannerX < 88) {
                    bannerX += 15;
                  }

                  if (lowerBannerX > 88) {
                    lowerBannerX -= 15;
                  }

                  sprites[7].drawRegion(graphics, bannerX, 90, 40, 0, 35, 15, 17, 0);
                  sprites[7].drawRegion(graphics, lowerBannerX, 110, 75, 0, 35, 15, 17, 0);
                } else if (extraTime) {
                  if (bannerX < 88) {
                    bannerX += 15;
                  }

                  if (lowerBannerX > 88) {
                    lowerBannerX -= 15;
                  }

                  sprites[7].drawRegion(graphics, bannerX, 90, 0, 0, 36, 15, 17, 0);
                }
              } else {
                if (bannerX > 88) {
                  bannerX -= 15;
                }

                sprites[7].drawRegion(graphics, bannerX, 90, 113, 15, 35, 15, 17, 0);
              }
            } else {
              if (bannerX > 88) {
                bannerX -= 15;
              }

              sprites[7].drawRegion(graphics, bannerX, 90, 74, 15, 35, 15, 17, 0);
            }
          } else {
            // The goal text bobs 4 px on alternate frames.
            bannerY = (short) (80 + 4 * (animTick % 2));
            sprites[5].drawAnchored(graphics, 88, bannerY, 17, 0);
          }
        } else {
          if (bannerX > 88) {
            bannerX -= 15;
          }

          sprites[7].drawRegion(graphics, bannerX, 90, 113, 0, 54, 15, 17, 0);
        }
        break;
      case 6:
        // After the key, the two half-time banners slide out right and left; updateCutscene waits
        // for the lower one to pass x 0.
        if (transitionTick == 1) {
          if (bannerX < 193) {
            bannerX += 15;
          }

          if (lowerBannerX > -17) {
            lowerBannerX -= 15;
          }
        } else {
          bannerX = 88;
          lowerBannerX = 88;
        }

        sprites[7].drawRegion(graphics, bannerX, 90, 40, 0, 35, 15, 17, 0);
        sprites[7].drawRegion(graphics, lowerBannerX, 110, 75, 0, 35, 15, 17, 0);
        break;
      case 7:
      case 8:
        graphics.setColor(-16777216);
        graphics.drawRect(5, 25, 166, 164);
        directGraphics.fillPolygon(panelX, 0, panelY, 0, 4, -2013220609);
        if (resultPage == 0) {
          graphics.setColor(0);
          graphics.drawString("结果", 88, 40, 17);
          graphics.drawString(countryNames[homeTeam], 60, 55, 17);
          graphics.drawString(countryNames[awayTeam], 116, 55, 17);
          graphics.drawString(homeGoals + " - " + awayGoals, 88, 70, 17);
          graphics.setColor(0);
          graphics.drawString("射门", 88, 95, 17);
          graphics.drawString(homeShots + "   " + awayShots, 88, 110, 17);
          homePercent = possessionTicks * 100 / matchTick;
          awayPercent = 100 - homePercent;
          graphics.setColor(0);
          graphics.drawString("控球率", 88, 135, 17);
          graphics.drawString(homePercent + "%   " + awayPercent + "%", 88, 150, 17);
        } else {
          graphics.setColor(0);
          graphics.drawString("进球球员", 88, 35, 17);

          // Scorers with the minute each goal was logged, scaled as the clock is.
          for (int si = 0; scorerNames[si] != "0" && si < 10; ++si) {
            displaySeconds = scorerTimes[si] * (5400 / matchLength);
            graphics.drawString(scorerNames[si], 35, 50 + si * 13, 20);
            graphics.drawString(Integer.toString(displaySeconds / 60), 110, 50 + si * 13, 20);
          }
        }
        break;
      case 9:
        graphics.setColor(-16777216);
        graphics.drawRect(5, 25, 166, 164);
        directGraphics.fillPolygon(panelX, 0, panelY, 0, 4, -2013220609);
        graphics.setColor(0);
        graphics.drawString(countryNames[homeTeam], 47, 28, 17);
        graphics.setColor(0);
        graphics.drawString(countryNames[awayTeam], 123, 28, 17);

        // Line-ups side by side, home names and positions on the left.
        for (byte pi = 0; pi < 11; ++pi) {
          graphics.drawString(playerNames[players[pi].nameIndex], 12, 45 + 13 * pi, 20);
          graphics.setColor(0);
          graphics.drawString(positionNames[pi], 85, 45 + 13 * pi, 20);
          graphics.drawString(playerNames[players[pi + 11].nameIndex], 108, 45 + 13 * pi, 20);
        }
        break;
      default:
        break;
      }

      drawTransition(graphics);
    } catch (Exception e) {
    }
  }

  /**
   * Draws a menu's labels 14 px apart from y 83, the selected one highlighted; the settings menu
   * also shows each value right-aligned at x 146. The ball cursor sits at cursorOffsetY with a
   * 1-px bob.
   */
  private void drawMenuList(Graphics graphics, int[] items) {
    graphics.setColor(-1);
    graphics.drawRoundRect(80, 33, 16, 34, 10, 10);
    graphics.drawRect(80, 0, 16, 12);
    graphics.setColor(-16760065);
    graphics.fillRoundRect(81, 34, 14, 32, 10, 10);
    graphics.fillRect(81, 0, 14, 10);

    if (menuState != 1) {
      for (int ri = 0; ri < items.length; ++ri) {
        int label = items[ri];
        if (ri == menuChoice) {
          graphics.setColor(254, 192, 15);
          graphics.drawString(menuLabels[label], 37, 83 + 14 * ri, 20);
        } else {
          graphics.setColor(255, 255, 255);
          graphics.drawString(menuLabels[label], 37, 83 + 14 * ri, 20);
        }
      }
    } else {
      // Values for settings rows 0..3; row 4 goes back and has none.
      String[] values = new String[5];
      values[0] = difficultyNames[difficulty - 1];
      values[1] = matchLength / 60 + " 分钟";
      if (soundOff == 0) {
        values[2] = "开";
      } else {
        values[2] = "关";
      }

      if (hintsOff == 0) {
        values[3] = "开";
      } else {
        values[3] = "关";
      }

      values[4] = "";

      for (int ri = 0; ri < 5; ++ri) {
        int label = items[ri];
        if (ri == menuChoice) {
          graphics.setColor(254, 192, 15);
          graphics.drawString(menuLabels[label], 37, 83 + 14 * ri, 20);
          graphics.drawString(values[ri], 146, 83 + 14 * ri, 24);
        } else {
          graphics.setColor(255, 255, 255);
          graphics.drawString(menuLabels[label], 37, 83 + 14 * ri, 20);
          graphics.drawString(values[ri], 146, 83 + 14 * ri, 24);
        }
      }
    }

    int frameX = (int) (frameCounter % 3L);
    byte frameY;
    // Animation rows 0, 1, 2, then 1 again as blinkFrame runs 0..3.
    if (blinkFrame == 3) {
      frameY = 1;
    } else {
      frameY = blinkFrame;
    }

    int frameHalf = (int) (frameCounter % 3L / 2L);
    sprites[4].drawRegion(graphics, 25, 81 + cursorOffsetY + frameHalf, 12 * frameX, 12 * frameY, 12, 12, 20, 0);
  }

  /**
   * Boxed dialog with a title and count options 20 px apart; the option equal to selected is drawn
   * on a highlight bar, while the ball cursor follows menuChoice.
   */
  private void drawDialog(Graphics graphics, String title, String[] options, int selected, int count) {
    try {
      graphics.setColor(-2031617);
      graphics.fillRect(33, 80, 109, 77);
      graphics.setColor(-16777216);
      graphics.drawRect(33, 80, 109, 77);
      graphics.setColor(-16731905);
      graphics.fillRect(35, 82, 106, 11);
      graphics.setColor(0, 0, 0);
      graphics.drawString(title, 88, 82, 17);

      for (int oi = 0; oi < count; ++oi) {
        if (oi == selected) {
          graphics.setColor(-16776961);
          graphics.fillRect(35, 98 + 20 * oi, 106, 14);
          graphics.setColor(0);
          graphics.drawString(options[oi], 38, 101 + 20 * oi, 20);
        } else {
          graphics.drawString(options[oi], 38, 101 + 20 * oi, 20);
        }
      }

      // frameCounter % 12 / 3 runs 0..3 over 12 frames; 3 maps to 1, giving 0, 1, 2, 1.
      blinkFrame = (byte) (frameCounter % 12L / 3L);
      if (blinkFrame == 3) {
        blinkFrame = 1;
      }

      sprites[4].drawRegion(graphics, 125, 99 + 20 * menuChoice, 12 * (int) (frameCounter % 2L), 12 * blinkFrame, 12, 12, 20, 0);
    } catch (Exception exception) {
    }
  }

  /**
   * transitionFrame steps 0..4 on every call, whether or not a wipe shows; passing 4 resets it and
   * ends any wipe, so a wipe started without setting the frame to 0 runs shorter.
   */
  private void tickTransition() {
    transitionFrame++;
    if (transitionFrame > 4) {
      transitionFrame = 0;
      transitionType = 0;
    }
  }

  /**
   * Draws the wipe over everything: per 5-px column, type 1 fills step px from the left (growing
   * as it closes) and type 2 fills the right 5 - step px (shrinking as it opens).
   */
  private void drawTransition(Graphics graphics) {
    try {
      graphics.setColor(-16777216);
      int step = transitionFrame;
      graphics.drawImage(arrowImage, 167, 200, 20);
      switch (transitionType) {
      case 1:
        for (int x = 0; x < 176; x += 5) {
          graphics.fillRect(x, 0, step, 208);
        }
        break;
      case 2:
        for (int x = 0; x < 176; x += 5) {
          graphics.fillRect(x + step, 0, 5 - step, 208);
        }
        break;
      default:
        break;
      }
    } catch (Exception exception) {
    }
  }

  /**
   * Starts with the home side shooting, because nextPenaltyKick flips awayTurn to false.
   */
  private void startPenalty() {
    // Enters the shoot-out: resets results and scores and sets each side's first taker.
    gameState = 7;
    penaltyRoundA = 0;
    penaltyNameBaseA = 11 * homeTeam;
    penaltyNameBaseB = 11 * awayTeam;
    awayTurn = true;
    nextPenaltyKick();

    // Cleared after nextPenaltyKick has run, so penaltyScores[0] starts the first kick at 0.
    for (byte idx = 0; idx < 10; ++idx) {
      penaltyResults[idx] = 0;
    }

    for (byte idx = 0; idx < 3; ++idx) {
      penaltyScores[idx] = 0;
    }

    penaltyCountB = 6;
    drawX = 101;
  }

  /**
   * awayTurn true means the away side kicks and the player keeps goal (stage 1 waits for the
   * dive key). False means the player kicks (stage 0 waits for the aim key). penaltyScores[0]
   * counts kicks taken.
   */
  private void nextPenaltyKick() {
    if (awayTurn) {
      awayTurn = false;
      penaltyStage = 0;
    } else {
      awayTurn = true;
      penaltyStage = 1;
    }

    // Ball to the spot (86, 140), kicker to the run-up start, keeper undived (zone 5), timer at 30
    // so the cue comes 10 frames later.
    penaltyKickIndex = 0;
    penaltyHitPost = false;
    penaltyCueShown = false;
    ballX = 86;
    ballY = 140;
    shadowSize = 0;
    kickerX = 57;
    kickerY = 98;
    penaltyBall = false;
    penaltyFrame = 0;
    penaltyPose = 0;
    penaltyKickDir = 0;
    penaltyTargetZone = 5;
    penaltyTimer = 30;
    powerLevel = 0;
    // Moves on to the next kick's result slot.
    penaltyScores[0]++;
  }

  /**
   * One shoot-out frame: stages 0 and 1 run the countdown, keeper dive, run-up and flight; stages
   * 2 (goal) and 3 (miss) play the aftermath for a second; stage 4 is the final score.
   */
  private void updatePenalty() {
    try {
      if (penaltyStage < 2) {
        // Countdown from 30: at 20 the cue sounds and the keeper sets.
        penaltyTimer--;
        if (penaltyTimer == 20) {
          penaltyCueShown = true;
          playSound(0);
        }

        if (penaltyCueShown && penaltyPose < 1) {
          penaltyPose++;
        }

        // Keeper dive while the ball flies: 6 px a frame toward the zone's column, 3 px up for a
        // top zone, with the pose changing part way through.
        if (shotActive && penaltyKickIndex > 0) {
          if (penaltyTargetZone < 4) {
            keeperY -= 3;
          }

          if (penaltyTargetZone % 3 == 1) {
            keeperX -= 6;
          }

          if (penaltyTargetZone % 3 == 0) {
            keeperX += 6;
          }

          switch (penaltyTargetZone) {
          case 1:
            if (penaltyKickIndex <= 6) {
              penaltyPose = 8;
            } else {
              penaltyPose = 9;
            }
            break;
          case 2:
          case 5:
            if (penaltyKickIndex <= 3) {
              penaltyPose = 2;
            } else {
              penaltyPose = 3;
            }
            break;
          case 3:
            if (penaltyKickIndex <= 6) {
              penaltyPose = 4;
            } else {
              penaltyPose = 5;
            }
            break;
          case 4:
            if (penaltyKickIndex <= 1) {
              penaltyPose = 8;
            } else {
              penaltyPose = 9;
            }
            break;
          case 6:
            if (penaltyKickIndex <= 1) {
              penaltyPose = 4;
            } else {
              penaltyPose = 5;
            }
            break;
          default:
            break;
          }
        }

        // Holding the aim key winds the kicker up to frame 2.
        if (chargingPower && penaltyFrame < 2) {
          penaltyFrame++;
        }

        // Run-up: four frames moving 1 px right and up; on the fourth the kick sound plays and the
        // ball leaves.
        if (shotActive && !penaltyBall && penaltyFrame < 4) {
          kickerX++;
          kickerY--;
          penaltyFrame++;
          if (penaltyFrame == 4) {
            playSound(8);
            penaltyBall = true;
          }
        }

        if (!shotActive) {
          keeperX = 87;
          keeperY = 75;
        }

        // Away kick at timer 0: random aim 1..6 and power 0..5, fast when power is 3 or more.
        if (awayTurn && penaltyTimer == 0) {
          penaltyKickDir = (short) (Math.abs(random.nextInt() % 6) + 1);
          shotActive = true;
          penaltyKickIndex = 0;
          powerLevel = (byte) Math.abs(random.nextInt() % 6);
          if (powerLevel < 3) {
            penaltyCountB = 6;
          } else {
            penaltyCountB = 4;
          }
        }

        // Flight: each step moves the ball 48 / steps px sideways for a side zone, and 72 / steps
        // px up for the top row or 44 / steps for the bottom; a slow shot at zone 1 moves 8 left
        // and 12 up six times, from (86, 140) to (38, 68).
        if (shotActive && penaltyBall && penaltyKickIndex < penaltyCountB) {
          if (penaltyFrame < 7) {
            penaltyFrame++;
          }

          // The shadow shrinks at step 5, which only slow shots reach.
          if (penaltyKickIndex == 5) {
            shadowSize = 1;
          }

          // A fast shot not aimed at the centre has a 1 in 2 chance to end at the aimed corner
          // with penaltyHitPost set, which counts as no goal.
          if (penaltyKickDir != 5 && penaltyKickIndex == penaltyCountB - 1 && powerLevel >= 3
            && Math.abs(random.nextInt() % 2) == 0) {
            if (penaltyKickDir % 3 == 1) {
              ballX = 28;
            } else if (penaltyKickDir % 3 == 0) {
              ballX = 145;
            }

            if (penaltyKickDir < 4) {
              ballY = 64;
            } else {
              ballY = 91;
            }

            penaltyHitPost = true;
            return;
          }

          if (penaltyKickDir % 3 == 1) {
            ballX -= 48 / penaltyCountB;
          } else if (penaltyKickDir % 3 == 0) {
            ballX += 48 / penaltyCountB;
          }

          if (penaltyKickDir < 4) {
            ballY -= 72 / penaltyCountB;
          } else {
            ballY -= 44 / penaltyCountB;
          }

          penaltyKickIndex++;
        } else if (penaltyKickIndex == penaltyCountB) {
          lastSecondTime = System.currentTimeMillis();
          if (!penaltyHitPost && (penaltyTargetZone != penaltyKickDir || penaltyCountB != 6 && penaltyTargetZone != 5)) {
            keeperY = 75;
            penaltyResults[penaltyScores[0]] = 1;
            if (!awayTurn) {
              penaltyScores[1]++;
            } else {
              penaltyScores[2]++;
            }

            penaltyStage = 2;
          } else {
            if (penaltyHitPost) {
              playSound(6);
            } else {
              playSound(7);
            }

            keeperY = 75;
            penaltyResults[penaltyScores[0]] = 2;
            penaltyStage = 3;
          }

          // Pushing the step past penaltyCountB makes this branch run only once.
          shotActive = false;
          penaltyKickIndex++;
        }

        if (drawX > 71) {
          drawX -= 5;
        }

        // Power rises one level per frame while the aim key is held, up to 5, so three held frames
        // already make a fast shot.
        if (chargingPower && powerLevel < 5) {
          powerLevel++;
        }
      } else if (penaltyStage < 4) {
        if (penaltyStage == 2) {
          // Goal: the ball drops 10 px a frame until its y reaches 89.
          if (ballY < 89) {
            ballY += 10;
          }

          penaltyFrame = 8;
        } else if (penaltyStage == 3) {
          // Miss: the ball carries on 12 px a frame in its aimed direction.
          if (penaltyKickDir < 4) {
            ballY -= 12;
          }

          if (penaltyKickDir % 3 == 1) {
            ballX -= 12;
          } else if (penaltyKickDir % 3 == 0) {
            ballX += 12;
          }

          penaltyFrame = 9;
        }

        // Keeper reaction pose changes after 500 ms; a closing wipe starts between 650 and 750 ms;
        // the next kick is set up after 1000 ms.
        if (penaltyTargetZone % 3 == 0) {
          if (System.currentTimeMillis() < lastSecondTime + 500L) {
            penaltyPose = 6;
          } else {
            penaltyPose = 7;
          }
        } else if (System.currentTimeMillis() < lastSecondTime + 500L) {
          penaltyPose = 10;
        } else {
          penaltyPose = 11;
        }

        if (System.currentTimeMillis() > lastSecondTime + 650L && System.currentTimeMillis() < lastSecondTime + 750L) {
          transitionFrame = 0;
          transitionType = 1;
        }

        if (System.currentTimeMillis() > lastSecondTime + 1000L) {
          // After each away kick the next pair of takers comes up, cycling through 11.
          if (awayTurn) {
            penaltyRoundA++;
            penaltyRoundA %= 11;
          }

          nextPenaltyKick();
          // Ten kicks is five each. The check runs as the eleventh would begin, and again after
          // every sudden-death pair, since the counter is put back to 8.
          if (penaltyScores[0] == 10) {
            if (penaltyScores[1] == penaltyScores[2]) {
              // sudden death: drop the oldest round and keep shooting
              for (byte pi = 0; pi < 4; pi++) {
                penaltyResults[pi * 2] = penaltyResults[(pi + 1) * 2];
                penaltyResults[pi * 2 + 1] = penaltyResults[(pi + 1) * 2 + 1];
              }

              // The next pair fills result slots 8 and 9.
              penaltyScores[0] = 8;
            } else {
              penaltyStage = 4;
            }
          }
        }
      } else if (penaltyStage == 4) {
      }

      penaltyAnimFrame++;
      if (penaltyAnimFrame == 16) {
        penaltyAnimFrame = 0;
      }

      tickTransition();
    } catch (Exception exception) {
    }
  }

  /**
   * Draws a national tournament: the player's team in slot 0 and other ids 0..31 in random order,
   * retrying duplicates. teamIndex 1 is the first group match; clearTeams also saves.
   */
  private void pickRandomTeams() {
    clearTeams();
    teamIndex = 1;
    teamOrder[0] = homeTeam;

    for (byte pi = 1; pi < 32; pi++) {
      uniqueFound = false;
      while (!uniqueFound) {
        uniqueFound = true;
        teamOrder[pi] = (byte) Math.abs(random.nextInt() % 32);

        for (byte pj = 0; pj < pi; pj++) {
          if (teamOrder[pj] == teamOrder[pi]) {
            uniqueFound = false;
          }
        }
      }
    }
  }

  /**
   * Draws a club tournament: the player's team first and 15 other club ids 32..47 in random order;
   * teamIndex 4 starts straight at the round of 16.
   */
  private void pickRandomSquad() {
    clearTeams();
    teamIndex = 4;
    lastSixteen[0] = homeTeam;

    for (byte pi = 1; pi < 16; pi++) {
      uniqueFound = false;
      while (!uniqueFound) {
        uniqueFound = true;
        lastSixteen[pi] = (byte) (Math.abs(random.nextInt() % 16) + 32);

        for (byte pj = 0; pj < pi; pj++) {
          if (lastSixteen[pj] == lastSixteen[pi]) {
            uniqueFound = false;
          }
        }
      }
    }
  }

  /**
   * Picks a home receiver by angle: the score is 100 times the cosine between the facing and the
   * vector to the receiver. Mode 0 accepts scores above 80, mode 1 scores 11..80, and the nearest
   * accepted one wins. Facing up (0, -1), a mate 50 px straight up scores 100; one at (50, -50),
   * 70 px away, scores 71 and fits only mode 1.
   */
  private void findPassTarget(int mode) {
    hasPassTarget = false;
    bestDistance = 1000;
    playerIndexC = players[selectedPlayer].facing;
    shotDirX = directionVectors[playerIndexC * 2];
    shotDirY = directionVectors[playerIndexC * 2 + 1];
    // Receivers are home slots only: outside open play (the kick-off) as many as exist, at most 11.
    if (gameState == 2 || playerCount > 11) {
      passCandidates = 11;
    } else {
      passCandidates = playerCount;
    }

    for (byte pi = 0; pi < passCandidates; pi++) {
      // The controlled player and keeper slot 10 are never receivers.
      if (pi != selectedPlayer && pi != 10) {
        diffX = (short) (players[pi].posX - ballX);
        diffY = (short) (players[pi].posY - ballY);
        minDist = isqrt(diffX * diffX + diffY * diffY);
        // Only candidates no farther than the best so far are scored.
        if (minDist <= bestDistance) {
          // The facing vector's length is isqrt of 1 or 2, which is 1 in both cases.
          dist = isqrt(directionVectors[playerIndexC * 2] * directionVectors[playerIndexC * 2]
            + directionVectors[playerIndexC * 2 + 1] * directionVectors[playerIndexC * 2 + 1]) * minDist;
          if (dist != 0) {
            // cosine of the angle between facing and target, in percent
            passScore = (short) (100 * (directionVectors[playerIndexC * 2] * diffX
              + directionVectors[playerIndexC * 2 + 1] * diffY) / dist);
          }

          if (mode == 0 && passScore > 80) {
            hasPassTarget = true;
            bestDistance = (short) minDist;
            // The kick vector becomes the full vector to the receiver.
            shotDirX = diffX;
            shotDirY = diffY;
            passTarget = pi;
          } else if (mode == 1 && passScore <= 80 && passScore > 10) {
            hasPassTarget = true;
            bestDistance = (short) minDist;
            shotDirX = diffX;
            shotDirY = diffY;
            passTarget = pi;
          }
        }
      }
    }
  }

  /**
   * Kicks from the controlled player along shotDir: to a found receiver with power distance / (2 +
   * strength / 10), at least 1, otherwise along the facing with power 7. Strength 60 and a
   * receiver 80 px away give power 10.
   */
  private void kickPass() {
    if (selectedPlayer != 10) {
      players[selectedPlayer].pose = 1;
    } else {
      players[selectedPlayer].pose = 12;
    }

    // The receiver turns to face up the pitch.
    players[passTarget].facing = 2;
    Actor.shotDx = shotDirX;
    Actor.shotDy = shotDirY;
    Actor.kickType = 2 * players[selectedPlayer].facing;
    if (hasPassTarget) {
      powerLevel = players[selectedPlayer].strength;
      int divisor = 10 - (8 - powerLevel / 10);
      minDist = isqrt(Actor.shotDx * Actor.shotDx + Actor.shotDy * Actor.shotDy);
      Actor.kickPower = (byte) (minDist / divisor);
      if (Actor.kickPower == 0) {
        Actor.kickPower = 1;
      }
    } else {
      Actor.kickPower = 7;
    }

    playSound(7);
  }

  /**
   * Away long ball from kicker to a random forward: slots 17, 18, 19 and 20 each 1 in 10, slots
   * 14, 15 and 16 each 2 in 10. The aim leads the receiver by 5 px in its vertical direction, and
   * power is distance / 10, at least 1.
   */
  void setupOpponentPass(int kicker) {
    ballAirborne = true;
    ballMovingAI = true;
    Actor.actionMode = 0;
    Actor.dribbleCounter = 0;
    Actor.actionTimer = 10;
    int roll = Math.abs(random.nextInt() % 10);
    if (roll == 0) {
      passTarget = 18;
    } else if (roll == 1) {
      passTarget = 19;
    } else if (roll == 2) {
      passTarget = 20;
    } else if (roll <= 4) {
      passTarget = 14;
    } else if (roll <= 6) {
      passTarget = 15;
    } else if (roll <= 8) {
      passTarget = 16;
    } else {
      passTarget = 17;
    }

    receiverIndex = passTarget;
    diffX = (short) (players[passTarget].posX - players[kicker].posX);
    diffY = (short) (players[passTarget].posY + 5 * players[passTarget].vertDir - players[kicker].posY);
    Actor.shotDx = diffX;
    Actor.shotDy = diffY;
    Actor.kickPower = (byte) (isqrt(Actor.shotDx * Actor.shotDx + Actor.shotDy * Actor.shotDy) / 10);
    if (Actor.kickPower == 0) {
      Actor.kickPower = 1;
    }

    playSound(7);
  }

  /**
   * Returns true when the pass from `from` to the nearest away teammate is clear of home slots
   * 0..9. direction 0 looks ahead (posY not greater) and direction 1 behind. The receiver is left
   * in upReceiver or downReceiver for passToRunner.
   */
  boolean isOpenLane(int from, int direction) {
    bestDistance = 1000;
    // Looking behind is allowed only for a passer flagged attacking.
    if (direction == 1 && !players[from].attacking) {
      return false;
    }

    // The nearest away teammate in the wanted direction becomes the receiver; tempDY and tempDX
    // hold its x and y offsets despite their names, and crossTerm is x1*y2 - x2*y1 for the pass
    // line.
    for (byte pi = 11; pi < 21; pi++) {
      if (pi != from) {
        diffX = (short) (players[pi].posX - players[from].posX);
        diffY = (short) (players[pi].posY - players[from].posY);
        minDist = isqrt(diffX * diffX + diffY * diffY);
        if ((direction == 0 && players[pi].posY <= players[from].posY
          || direction == 1 && players[pi].posY >= players[from].posY)
          && minDist < bestDistance) {
          bestDistance = (short) minDist;
          tempDY = diffX;
          tempDX = diffY;
          crossTerm = players[from].posX * players[pi].posY - players[pi].posX * players[from].posY;
          if (direction == 1) {
            downReceiver = pi;
          } else {
            upReceiver = pi;
          }
        }
      }
    }

    // Keeps the division below defined when the receiver is level with the passer.
    if (tempDX == 0) {
      tempDX = 1;
    }

    // The pass line as x = y * slopeA + slopeB, from x = x1 + (y - y1) * dx / dy; both are integer
    // quotients.
    slopeA = tempDY / tempDX;
    slopeB = crossTerm / tempDX;

    // a defender close to the passing line blocks it
    for (byte pi = 0; pi < 10; pi++) {
      // Tested against home slots 0..9, not the keeper, along the whole line rather than only
      // between the two players: within 10 px in x blocks.
      if (Math.abs(players[pi].posY * slopeA + slopeB - players[pi].posX) < 10) {
        return false;
      }
    }

    return true;
  }

  /**
   * Sends the ball from activePlayer to the receiver isOpenLane chose for the same direction, so
   * isOpenLane must run first. Power is distance / 10, at least 1: 45 px gives 4. The passer lets
   * go of the ball.
   */
  void passToRunner(int activePlayer, int direction) {
    if (direction == 1) {
      Actor.shotDx = (short) (players[downReceiver].posX - players[activePlayer].posX);
      Actor.shotDy = (short) (players[downReceiver].posY - players[activePlayer].posY);
      passTarget = downReceiver;
    } else {
      Actor.shotDx = (short) (players[upReceiver].posX - players[activePlayer].posX);
      Actor.shotDy = (short) (players[upReceiver].posY - players[activePlayer].posY);
      passTarget = upReceiver;
    }

    players[activePlayer].pose = 1;
    Actor.actionMode = 0;
    Actor.dribbleCounter = 0;
    Actor.actionTimer = 8;
    ballAirborne = true;
    ballMovingAI = true;
    receiverIndex = passTarget;
    minDist = isqrt(Actor.shotDx * Actor.shotDx + Actor.shotDy * Actor.shotDy);
    Actor.kickPower = (byte) (minDist / 10);
    if (Actor.kickPower == 0) {
      Actor.kickPower = 1;
    }

    players[activePlayer].holdsBall = false;
    players[activePlayer].action = 0;
    playSound(7);
  }

  /**
   * Home shot at the aim arrow on the top goal line (arrowX, 40). Power is distance / 12, at least
   * 1, plus 2 for strength below 55 or 1 below 65: 120 px with strength 50 gives 12.
   */
  private void shootBall() {
    shotActive = true;
    Actor.actionMode = 2;
    standingStill = false;
    if (selectedPlayer != 10) {
      players[selectedPlayer].pose = 7;
    } else {
      players[selectedPlayer].pose = 12;
    }

    players[selectedPlayer].action = 0;
    powerLevel = players[selectedPlayer].strength;
    homeShots++;
    Actor.shotDx = (short) (arrowX - ballX);
    Actor.shotDy = (short) (40 - ballY);
    aimDistance = isqrt(Actor.shotDx * Actor.shotDx + Actor.shotDy * Actor.shotDy);
    Actor.kickPower = (byte) (aimDistance / 12);
    if (Actor.kickPower == 0) {
      Actor.kickPower = 1;
    }

    if (powerLevel < 55) {
      Actor.kickPower += 2;
    } else if (powerLevel < 65) {
      Actor.kickPower++;
    }
  }

  /**
   * Away shot at arrowX on the bottom goal line (y 680), with power as in shootBall; arrowX is the
   * same sweep the home aim uses.
   */
  void shootToGoal(int shooter) {
    players[shooter].pose = 7;
    shotActive = true;
    Actor.actionMode = 2;
    ballMovingAI = true;
    powerLevel = players[shooter].strength;
    awayShots++;
    Actor.shotDx = (short) (arrowX - ballX);
    Actor.shotDy = (short) (680 - ballY);
    aimDistance = isqrt(Actor.shotDx * Actor.shotDx + Actor.shotDy * Actor.shotDy);
    Actor.kickPower = (byte) (aimDistance / 12);
    if (Actor.kickPower == 0) {
      Actor.kickPower = 1;
    }

    if (powerLevel < 55) {
      Actor.kickPower += 2;
    } else if (powerLevel < 65) {
      Actor.kickPower++;
    }

    players[shooter].holdsBall = false;
    players[shooter].action = 0;
    playSound(8);
  }

  /**
   * Launches the ball from player toward target in actionMode 3; both throw-ins use it. Power is
   * distance / 10, at least 1.
   */
  private void setupTackle(int player, int target) {
    Actor.actionMode = 3;
    Actor.dribbleCounter = 0;
    ballMovingAI = true;
    Actor.shotDx = (short) (players[target].posX - players[player].posX);
    Actor.shotDy = (short) (players[target].posY - players[player].posY);
    minDist = isqrt(Actor.shotDx * Actor.shotDx + Actor.shotDy * Actor.shotDy);
    Actor.kickPower = (byte) (minDist / 10);
    if (Actor.kickPower == 0) {
      Actor.kickPower = 1;
    }
  }

  /**
   * Hands control to a home outfielder near the ball in three passes: first one within 40 px
   * sideways and between 5 px above and 100 px below the ball, nearest in y; then the same without
   * the sideways limit; then the nearest in y either way. If none qualifies, the current player
   * keeps control.
   */
  void selectNearestPlayer() {
    tackling = false;
    int bestGap = 100;
    byte best = selectedPlayer;

    for (byte idx = 0; idx < 11; idx++) {
      players[idx].controlMode = 1;
      if (idx != best && idx < 10 && Math.abs(players[idx].posX - ballX) < 40
        && players[idx].posY - ballY > -5 && players[idx].posY - ballY < bestGap) {
        best = idx;
        bestGap = players[idx].posY - ballY;
      }
    }

    if (best == selectedPlayer) {
      for (byte idx = 0; idx < 11; idx++) {
        if (idx != best && idx < 10 && players[idx].posY - ballY > -5 && players[idx].posY - ballY < bestGap) {
          best = idx;
          bestGap = Math.abs(players[idx].posY - ballY);
        }
      }
    }

    if (best == selectedPlayer) {
      for (byte idx = 0; idx < 11; idx++) {
        if (idx != best && idx < 10 && Math.abs(players[idx].posY - ballY) < bestGap) {
          best = idx;
          bestGap = Math.abs(players[idx].posY - ballY);
        }
      }
    }

    selectedPlayer = best;

    // Every home slot is left in mode 1; updatePlay gives the new selectedPlayer mode 0 on its
    // next pass.
    for (byte idx = 0; idx < 11; idx++) {
      players[idx].controlMode = 1;
    }

    // On harder levels, switching player restarts a 10-frame away sprint.
    if (difficulty > 1) {
      bonusTimer = 0;
    }
  }

  /**
   * Zeroes the per-restart counters.
   */
  void resetStats() {
    yellowCards = 0;
    redCards = 0;
    goalKickCount = 0;
    throwInCount = 0;
    kickCounter = 0;
    noteCount = 0;
    foulCount = 0;
    offsideCount = 0;
    subCount = 0;
    bookingCount = 0;
    injuryCount = 0;
  }

  /**
   * Ends any kick, pass, cross or shot in progress, empties the power bar and puts the ball on the
   * ground.
   */
  void clearFlags() {
    autoPass = false;
    ballMovingAI = false;
    longPassFlag = false;
    clearanceFlag = false;
    ballAirborne = false;
    shotActive = false;
    crossFlag = false;
    headerShotFlag = false;
    volleyShotFlag = false;
    hasPassTarget = false;
    chargingPower = false;
    hudBarLength = 0;
    ballAltitude = 0;
  }

  // integer square root
  static int isqrt(int n) {
    // Bit-by-bit method starting at 4^8: exact floor(sqrt(n)) for 0 <= n < 262144, for example
    // isqrt(5000) = 70; results never exceed 511, and negative n gives 0.
    int result = 0;
    int bit = 65536;

    while (bit != 0) {
      int temp = result + bit;
      result >>= 1;
      if (temp <= n) {
        n -= temp;
        result += bit;
      }
      bit >>= 2;
    }

    return result;
  }

  /**
   * Repeats are ignored; held keys act through press and release.
   */
  protected void keyRepeated(int key) {}

  /**
   * In play, releasing any key stops turning, and releasing 7 or 9 after charging launches a long
   * pass along the facing (facing * 45 degrees). In the shoot-out, releasing the aim key shoots:
   * power below 3 gives a slow six-step shot, otherwise a fast one, and the keeper dives to a
   * random zone.
   */
  protected void keyReleased(int key) {
    switch (gameState) {
    case 2:
      turnDirA = 0;
      turnDirB = 0;
      if ((key == KEY_NUM7 || key == KEY_NUM9) && chargingPower) {
        chargingPower = false;
        longPassFlag = true;
        standingStill = false;
        Actor.shotAngle = players[selectedPlayer].facing * 45;
        players[selectedPlayer].action = 0;
        playSound(7);
      }
      break;
    case 7:
      if (!awayTurn && !shotActive && penaltyStage < 2 && penaltyCueShown && key >= KEY_NUM1 && key <= KEY_NUM6) {
        chargingPower = false;
        shotActive = true;
        // key - KEY_NUM0 turns keys 1..6 into zones 1..6.
        penaltyKickDir = (short) (key - KEY_NUM0);
        players[selectedPlayer].action = 0;
        penaltyKickIndex = 0;
        if (powerLevel < 3) {
          penaltyCountB = 6;
        } else {
          penaltyCountB = 4;
        }

        penaltyTargetZone = (byte) (Math.abs(random.nextInt() % 6) + 1);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Key handling per gameState; most branches only set flags or menu values that the next frame's
   * update acts on.
   */
  protected void keyPressed(int key) {
    switch (gameState) {
    case 2:
      switch (key) {
      // These two keys open the pause dialog.
      case -50:
      case -8:
        savedState = gameState;
        gameState = 4;
        resetMenu();
        break;
      case -7:
      case KEY_NUM8:
        // Key 8 or the right soft key. Holding the ball: below y 180 it shoots, above 360 it kicks
        // at angle 90, and in between it starts a long kick with the power bar preset. With an own
        // pass in flight and the ball within 9 px: altitude 8 and up is a header (headerShotFlag),
        // 1..7 a volley (volleyShotFlag) with a random facing, and a ball on the ground does nothing.
        // Without the ball it switches player.
        if (ownPossession) {
          if (!ballMovingAI) {
            if (players[selectedPlayer].posY > 360) {
              clearanceFlag = true;
              players[selectedPlayer].pose = 7;
              standingStill = false;
              Actor.shotAngle = 90;
              playSound(7);
              break;
            }

            if (players[selectedPlayer].posY < 180) {
              shootBall();
              playSound(8);
              break;
            }

            longPassFlag = true;
            players[selectedPlayer].pose = 7;
            standingStill = false;
            Actor.shotAngle = 90;
            hudBarLength = 8;
            players[selectedPlayer].action = 0;
            playSound(7);
            break;
          }

          // A ball in the air within 9 px can be struck first time only when no header or volley
          // is already under way.
          if (Math.abs(ballY - players[selectedPlayer].posY) < 9 && Math.abs(ballX - players[selectedPlayer].posX) < 9
            && !headerShotFlag && !volleyShotFlag) {
            standingStill = false;
            if (ballAltitude >= 8) {
              crossFlag = false;
              headerShotFlag = true;
              ballMovingAI = false;
              autoPass = false;
              longPassFlag = false;
              shotActive = false;
              hasPassTarget = false;
              strikeDelay = 2;
              players[selectedPlayer].pose = 12;
              playSound(8);
            } else if (ballAltitude >= 1) {
              crossFlag = false;
              volleyShotFlag = true;
              ballMovingAI = false;
              standingStill = false;
              autoPass = false;
              longPassFlag = false;
              shotActive = false;
              hasPassTarget = false;
              strikeDelay = 2;
              players[selectedPlayer].pose = 9;
              if (random.nextInt() % 2 == 0) {
                players[selectedPlayer].facing = 6;
              } else {
                players[selectedPlayer].facing = 7;
              }

              players[selectedPlayer].pose = 9;
              playSound(8);
            }
          }
          break;
        }

        selectNearestPlayer();
        break;
      case -6:
      case KEY_NUM5:
        // Key 5 or the left soft key. Holding the ball near the top corners (y < 135 and x < 88 or
        // x > 249) plays it sideways at angle 0 or 180; anywhere else it passes. Without the ball
        // it starts a tackle (tackling) and resets the sprint pacing.
        if (!ballMovingAI && ownPossession) {
          if (players[selectedPlayer].posY < 135
            && (players[selectedPlayer].posX < 88 || players[selectedPlayer].posX > 249)) {
            if (players[selectedPlayer].posX < 88) {
              chargingPower = false;
              crossFlag = true;
              crossingPlayer = selectedPlayer;
              standingStill = false;
              Actor.shotAngle = 0;
              players[selectedPlayer].action = 0;
              playSound(7);
            } else if (players[selectedPlayer].posX > 249) {
              chargingPower = false;
              crossFlag = true;
              crossingPlayer = selectedPlayer;
              standingStill = false;
              Actor.shotAngle = 180;
              players[selectedPlayer].action = 0;
              playSound(7);
            }
          } else if (!tackling) {
            autoPass = true;
            kickPass();
          }

          standingStill = false;
          players[selectedPlayer].action = 0;
          break;
        }

        // Without the ball: start a tackle unless one is running; slot 10 keeps its pose.
        if (!tackling) {
          if (difficulty == 1) {
            bonusTimer = 0;
          } else {
            bonusTimer = 10;
          }

          Actor.sprinting = false;
          tackling = true;
          if (selectedPlayer != 10) {
            players[selectedPlayer].pose = 13;
          }

          players[selectedPlayer].tackleFrames = 1;
        }
        break;
      case -4:
      case KEY_NUM6:
        // Each turn press shortens the player's turnDelay, down to 1.
        if (players[selectedPlayer].turnDelay > 1) {
          players[selectedPlayer].turnDelay--;
        }

        if (difficulty == 1) {
          bonusTimer = 0;
        } else {
          bonusTimer = 10;
        }

        Actor.sprinting = false;
        if (!tackling) {
          // Normally sets the turn direction; during a long pass or clearance, with dribbleCounter
          // 2..10 and actionTimer above 7, it bends the kick 15 degrees instead, the sign
          // depending on the facing.
          if (!longPassFlag && !clearanceFlag || Actor.dribbleCounter > 10) {
            turnDirA = 0;
            turnDirB = 1;
          } else if (players[selectedPlayer].facing < 5) {
            if (Actor.dribbleCounter > 1 && Actor.actionTimer > 7) {
              Actor.shotAngle -= 15;
            }
          } else if (Actor.dribbleCounter > 1 && Actor.actionTimer > 7) {
            Actor.shotAngle += 15;
          }
        }
        break;
      case -3:
      case KEY_NUM4:
        // Mirror of key 6.
        if (players[selectedPlayer].turnDelay > 1) {
          players[selectedPlayer].turnDelay--;
        }

        if (difficulty == 1) {
          bonusTimer = 0;
        } else {
          bonusTimer = 10;
        }

        Actor.sprinting = false;
        if (!tackling) {
          if (!longPassFlag && !clearanceFlag || Actor.dribbleCounter > 10) {
            turnDirA = 1;
            turnDirB = 0;
          } else if (players[selectedPlayer].facing < 5) {
            if (Actor.dribbleCounter > 1 && Actor.actionTimer > 7) {
              Actor.shotAngle += 15;
            }
          } else if (Actor.dribbleCounter > 1 && Actor.actionTimer > 7) {
            Actor.shotAngle -= 15;
          }
        }
        break;
      case KEY_NUM1:
        if (selectedPlayer != 10) {
          // Key 1 toggles standingStill, and switching it off starts a sprint. Slot 10 is
          // excluded.
          if (standingStill) {
            standingStill = false;
            players[selectedPlayer].pose = 2;
            Actor.sprintMode = 2;
            players[selectedPlayer].sprint();
          } else {
            standingStill = true;
          }
        }
        break;
      case KEY_NUM7:
      case KEY_NUM9:
        // Charging starts only with the ball at the player's feet; keyReleased fires it.
        if (ownPossession && !ballMovingAI) {
          chargingPower = true;
        }
        break;
      default:
        break;
      }
      break;
    // Stoppage keys: ignored while a wipe runs; pause keys open the dialog; other keys act by
    // phase.
    case 3:
      if (transitionType != 0) {
        return;
      }

      if (key != -8 && key != -50) {
        // Keys that take a set piece.
        boolean actionKey = key == KEY_NUM5 || key == KEY_NUM7 || key == KEY_NUM9 || key == KEY_NUM8
          || key == -6 || key == -7;
        switch (phase) {
        case 0:
          if (transitionTick == 0) {
            transitionTick = 1;
            transitionType = 1;
          }
          break;
        case 1:
          // A home throw waits until the thrower stands still; 16 passes the 12-frame wait at
          // once.
          if (homeThrowIn && actionKey && players[selectedPlayer].horizDir == 0 && players[selectedPlayer].vertDir == 0) {
            transitionTick = 16;
          }
          break;
        case 2:
          if (homeGoalKick && actionKey) {
            transitionTick = 16;
          }
          break;
        case 3:
          if (homeCorner && actionKey) {
            transitionTick = 16;
          }
          break;
        case 4:
          if (actionKey) {
            transitionTick = 16;
          }
          break;
        // Any key ends half time; the away side kicks off the second half.
        case 6:
          halfTimeFlag = false;
          halfTimeDue = false;
          awayKickOff = true;
          transitionTick = 1;
          break;
        case 7:
          // The first press shows the scorer page when there were goals; the next leaves: a
          // decided single match to the menu, a drawn one to penalties, a tournament match through
          // recordResult.
          if (resultPage != 1 && (resultPage != 0 || scorerNames[0] != "0")) {
            resultPage = 1;
            break;
          }

          if (singleMatch) {
            if (homeGoals != awayGoals) {
              afterMatch(0);
              break;
            }

            afterMatch(2);
            break;
          }

          if (inTournament) {
            afterMatch(1);
          }
          break;
        // Extra time starts with a home kick-off.
        case 8:
          halfTimeDue = true;
          homeKickOff = true;
          transitionTick = 1;
          break;
        // The line-ups lead into the stoppage step, which picks the pending home kick-off.
        case 9:
          phase = 5;
          break;
        default:
          break;
        }
        break;
      }

      savedState = gameState;
      gameState = 4;
      resetMenu();
      return;
    // Pause dialog: confirm resumes (0), quits to the menu (1) or exits (2); the arrows move
    // within 0..2.
    case 4:
      switch (key) {
      case -7:
      case -5:
      case KEY_NUM5:
        playSound(4);
        if (menuChoice == 0) {
          gameState = savedState;
        } else if (menuChoice == 2) {
          // State 5 ends run's loop, which saves and closes the application.
          gameState = 5;
        } else if (menuChoice == 1) {
          afterMatch(0);
          return;
        }

        resetMenu();
        break;
      case -4:
      case -2:
      case KEY_NUM6:
      case KEY_NUM8:
        if (menuChoice < 2) {
          playSound(3);
          menuChoice++;
        }
        break;
      case -3:
      case -1:
      case KEY_NUM2:
      case KEY_NUM4:
        if (menuChoice > 0) {
          playSound(3);
          menuChoice--;
        }
        break;
      default:
        break;
      }
      break;
    case 6: {
      switch (key) {
      case -7:
      case -5:
      case KEY_NUM5:
        // Confirm keys beep, except when choosing the same team twice and when switching sound
        // off.
        if (menuState == 3 && awayTurn && awayTeam == homeTeam || menuState == 1 && menuChoice == 2 && soundOff == 0) {
          break;
        }

        playSound(4);
        break;
      case -6:
        // The left soft key returns to the main menu from any menu except the main one and the
        // squad view, saving settings and ending any run in progress.
        if (menuState != 4 && menuState != 0) {
          menuState = 0;
          saveSettings();
          resetMenu();
          singleMatch = false;
          inTournament = false;
          resetMatch(2);
          return;
        }
        break;
      case -4:
      case -2:
      case KEY_NUM6:
      case KEY_NUM8:
        menuChoice++;
        blinkFrame = 1;
        // The tournament menu skips entry 1 while no tournament has started.
        if (menuState == 5 && teamIndex == 0 && menuChoice == 1) {
          menuChoice = 2;
        }

        playSound(3);
        break;
      case -3:
      case -1:
      case KEY_NUM2:
      case KEY_NUM4:
        menuChoice--;
        blinkFrame = 1;
        if (menuState == 5 && teamIndex == 0 && menuChoice == 1) {
          menuChoice = 0;
        }

        playSound(3);
        break;
      default:
        break;
      }

      // Wrap menuChoice within the current list; screens without a list keep it at 0.
      int listLen = 1;
      switch (menuState) {
      case 0:
        listLen = menuIndexesA.length;
        break;
      case 1:
        listLen = menuIndexesD.length;
        break;
      case 5:
        listLen = menuIndexesB.length;
        break;
      default:
        break;
      }

      if (menuChoice < 0) {
        menuChoice = (byte) (listLen - 1);
      }

      if (menuChoice >= listLen) {
        menuChoice = 0;
      }

      switch (menuState) {
      case 0:
      case 1:
      case 5:
        // Only menus with a list take a confirm here; updateMenu acts on it.
        if (menuConfirm == 0 && (key == -5 || key == -7 || key == KEY_NUM5)) {
          menuConfirm = 1;
        }
        break;
      case 2:
        if (key == -6 || key == -5 || key == -7 || key == KEY_NUM5) {
          menuState = 0;
          resetMenu();
        }
        break;
      case 3: {
        // Left and right move a whole column: 4 ids in the national grid, 2 in the club grid.
        int stepSize = 4;
        if (clubSides) {
          stepSize = 2;
        }

        if (menuConfirm == 0 && (key == -5 || key == -7 || key == KEY_NUM5)) {
          // In the picker, awayTurn marks which side is being chosen: false home, true away. A
          // single match takes two confirms, and the second needs two different teams.
          if (!awayTurn) {
            if (singleMatch) {
              awayTurn = true;
              awayTeam = (byte) ((homeTeam + 1) % 32);
            } else if (inTournament) {
              menuConfirm = 1;
            }
          } else if (awayTurn && awayTeam != homeTeam) {
            menuConfirm = 1;
          }
        } else if (key == -1 || key == KEY_NUM2) {
          if (!awayTurn) {
            homeTeam--;
          } else {
            awayTeam--;
          }
        } else if (key == -3 || key == KEY_NUM4) {
          if (!awayTurn) {
            homeTeam -= stepSize;
          } else {
            awayTeam -= stepSize;
          }
        } else if (key == -2 || key == KEY_NUM8) {
          if (!awayTurn) {
            homeTeam++;
          } else {
            awayTeam++;
          }
        } else if (key == -4 || key == KEY_NUM6) {
          if (!awayTurn) {
            homeTeam += stepSize;
          } else {
            awayTeam += stepSize;
          }
        } else if (key == KEY_NUM3) {
          if (!awayTurn) {
            cursorIndex = homeTeam;
          } else {
            cursorIndex = awayTeam;
          }

          selectedRow = 0;
          menuState = 4;
        } else if (key == KEY_NUM1) {
          if (!clubSides) {
            clubSides = true;
            if (!awayTurn) {
              homeTeam = 32;
            } else {
              awayTeam = 32;
            }
          } else {
            clubSides = false;
            if (!awayTurn) {
              homeTeam = 0;
            } else {
              awayTeam = 0;
            }
          }
        }

        // Wrap the id: national ids stay in 0..31 by adding or subtracting 32, club ids fold into
        // 32..47; 47 + 1 gives 48 % 16 + 32 = 32, and 32 - 1 gives 31 % 16 + 32 = 47.
        if (!awayTurn) {
          if (!clubSides) {
            if (homeTeam < 0) {
              homeTeam += 32;
            }

            if (homeTeam > 31) {
              homeTeam -= 32;
            }
          } else {
            homeTeam %= 16;
            homeTeam += 32;
          }
        } else if (!clubSides) {
          if (awayTeam < 0) {
            awayTeam += 32;
          }

          if (awayTeam > 31) {
            awayTeam -= 32;
          }
        } else {
          awayTeam %= 16;
          awayTeam += 32;
        }

        // Kits and stats follow the cursor at once.
        applyTeamKits();
        break;
      }
      // Squad view: up and down choose row 0..10; confirm or back returns to the picker.
      case 4:
        if (key == -1 || key == KEY_NUM2) {
          if (selectedRow > 0) {
            selectedRow--;
          }
        } else if (key == -2 || key == KEY_NUM8) {
          if (selectedRow < 10) {
            selectedRow++;
          }
        } else if (key == -6 || key == -5 || key == -7 || key == KEY_NUM5) {
          applyTeamKits();
          menuState = 3;
        }
        break;
      case 6:
        // After elimination any key clears the tournament and returns to the main menu.
        if (eliminated) {
          menuState = 0;
          eliminated = false;
          clearTeams();
          resetMatch(2);
          return;
        }

        // Key 3 asks for a new group draw, only before the first group match.
        if (key == KEY_NUM3 && teamIndex == 1 && menuConfirm == 0) {
          menuConfirm = 1;
          break;
        }

        if (key != -5 && key != -7 && key != KEY_NUM5) {
          break;
        }

        // Start the group match against slot teamIndex.
        homeTeam = teamOrder[0];
        awayTeam = teamOrder[teamIndex];
        kitVariant = 0;
        applyTeamKits();
        if (teamIndex != 4) {
          gameState = 9;
        } else {
          bracketHalf = 0;
          gameState = 7;
        }

        resetMenu();
        System.gc();
        lastSecondTime = System.currentTimeMillis();
        break;
      case 7:
        if (eliminated) {
          menuState = 0;
          eliminated = false;
          clearTeams();
          resetMatch(2);
          return;
        }

        // Arrow keys flip the bracket half; confirm sets this round's pairing and goes to the kit
        // screen.
        if (key != -5 && key != -7 && key != KEY_NUM5) {
          if (key != -1 && key != -3 && key != -4 && key != -2 && key != KEY_NUM4 && key != KEY_NUM6) {
            break;
          }

          bracketHalf = (byte) (1 - bracketHalf);
          break;
        }

        setTeamsFromSelection();
        gameState = 9;
        resetMenu();
        break;
      case 8:
        if (key == -5 || key == -7 || key == KEY_NUM5) {
          clearTeams();
          afterMatch(0);
        }
        break;
      case 9:
        if (key == -6 || key == -5 || key == -7 || key == KEY_NUM5) {
          menuState = 0;
          resetMenu();
        }
        break;
      default:
        break;
      }
      break;
    }
    // Shoot-out: the left soft key abandons to the menu, pause keys pause, and other keys aim,
    // dive or leave by stage.
    case 7:
      if (key == -6) {
        afterMatch(0);
        break;
      }

      if (key != -8 && key != -50) {
        // Stage 0: an aim key after the cue records the zone and starts charging; stage 1 follows.
        if (penaltyStage == 0) {
          if (penaltyCueShown && key >= KEY_NUM1 && key <= KEY_NUM6) {
            if (!awayTurn && !shotActive) {
              penaltyKickDir = (short) (key - KEY_NUM0);
              chargingPower = true;
              chargeStart = System.currentTimeMillis();
            }

            penaltyStage = 1;
          }
          break;
        }

        // Away kick: the first zone key chooses the dive.
        if (penaltyCueShown && penaltyStage == 1) {
          if (awayTurn && penaltyTargetZone == 5 && key >= KEY_NUM1 && key <= KEY_NUM6) {
            penaltyTargetZone = (byte) (key - KEY_NUM0);
          }
          break;
        }

        if (penaltyStage == 4) {
          // A knockout draw settled on penalties: the shoot-out score replaces the match score, so
          // 4-3 on penalties is recorded as a 4-3 win.
          if (penaltyResultPending) {
            penaltyResultPending = false;
            homeGoals = penaltyScores[1];
            awayGoals = penaltyScores[2];
            afterMatch(1);
            break;
          }

          afterMatch(0);
        }
        break;
      }

      savedState = gameState;
      gameState = 4;
      // 25 frames, so the cue replays 5 frames after resuming.
      penaltyTimer = 25;
      penaltyCueShown = false;
      resetMenu();
      break;
    // Any key dismisses the hint and moves on to the next one; before the first half the line-ups
    // follow.
    case 8:
      tutorialStep++;
      if (tutorialStep >= 9) {
        tutorialStep = 0;
      }

      gameState = 3;
      if (halfTimeDue && !extraTime) {
        phase = 9;
      }
      break;
    // Kit screen: confirm loads the match (pendingAction is 1 by now), key 3 cycles kits, and the
    // left soft key goes back to the screen that chose the teams.
    case 9:
      if (key != KEY_NUM5 && key != -7 && key != -5) {
        if (key == KEY_NUM3) {
          kitVariant++;
          if (kitVariant > 3) {
            kitVariant = 0;
          }
        } else if (key == -6) {
          gameState = 6;
          if (singleMatch) {
            menuState = 3;
            awayTurn = false;
          } else if (inTournament) {
            if (teamIndex < 4) {
              menuState = 6;
            } else {
              menuState = 7;
            }
          }
        }
      } else {
        loadStep = 0;
        gameState = 1;
      }

      applyTeamKits();
      break;
    default:
      break;
    }
  }

  /**
   * Empties the draw, group table and brackets (48 is the empty marker), resets teamIndex to 0 and
   * saves, which discards stored progress.
   */
  private void clearTeams() {
    for (byte pi = 0; pi < 32; pi++) {
      teamOrder[pi] = 48;
    }

    for (byte pi = 0; pi < 24; pi++) {
      teamStats[pi] = 0;
    }

    for (byte pi = 0; pi < 16; pi++) {
      lastSixteen[pi] = 48;
    }

    for (byte pi = 0; pi < 8; pi++) {
      lastEight[pi] = 48;
    }

    for (byte pi = 0; pi < 4; pi++) {
      lastFour[pi] = 48;
    }

    lastTwo[0] = 48;
    lastTwo[1] = 48;
    teamIndex = 0;
    saveSettings();
  }

  /**
   * Applies a finished match to the tournament, then advances teamIndex and saves. Group matches
   * update the table and simulate the group's other game, and after the third the top two enter
   * the round of 16. Knockout losses eliminate, draws go to penalties, and wins fill the next
   * round.
   */
  private void recordResult() {
    if (teamIndex <= 3) {
      // The player's team is row 0, the opponent row teamIndex.
      teamStats[16] += homeGoals;
      teamStats[20] += awayGoals;
      teamStats[16 + teamIndex] += awayGoals;
      teamStats[20 + teamIndex] += homeGoals;
      if (homeGoals > awayGoals) {
        teamStats[0] += 3;
        teamStats[4]++;
        teamStats[8 + teamIndex]++;
      } else if (homeGoals < awayGoals) {
        teamStats[teamIndex] += 3;
        teamStats[8]++;
        teamStats[4 + teamIndex]++;
      } else {
        teamStats[0]++;
        teamStats[teamIndex]++;
        teamStats[12]++;
        teamStats[12 + teamIndex]++;
      }

      // The two teams not in this match.
      int otherA;
      int otherB;
      if (teamIndex == 1) {
        otherA = 2;
        otherB = 3;
      } else if (teamIndex == 2) {
        otherA = 1;
        otherB = 3;
      } else {
        otherA = 1;
        otherB = 2;
      }

      // simulate the other group match
      randA = Math.abs(random.nextInt() % 5);
      randB = Math.abs(random.nextInt() % 5);
      teamStats[16 + otherA] += randA;
      teamStats[20 + otherA] += randB;
      teamStats[16 + otherB] += randB;
      teamStats[20 + otherB] += randA;
      if (randA == randB) {
        teamStats[otherA]++;
        teamStats[otherB]++;
        teamStats[12 + otherA]++;
        teamStats[12 + otherB]++;
      } else if (randA > randB) {
        teamStats[otherA] += 3;
        teamStats[4 + otherA]++;
        teamStats[8 + otherB]++;
      } else {
        teamStats[otherB] += 3;
        teamStats[4 + otherB]++;
        teamStats[8 + otherA]++;
      }

      sortStandings();
    }

    if (teamIndex == 3) {
      randA = 0;
      randB = 0;
      topIndexA = 0;
      topIndexB = 0;

      // Take the top two by points. Strict comparisons keep the earlier slot on a tie, so the
      // player's team (slot 0) wins ties. If the player is not in the top two, the run ends
      // (eliminated).
      for (byte pi = 0; pi < 4; pi++) {
        if (teamStats[pi] > randA) {
          randB = randA;
          randA = teamStats[pi];
          topIndexB = topIndexA;
          topIndexA = pi;
        } else if (teamStats[pi] > randB) {
          topIndexB = pi;
          randB = teamStats[pi];
        }
      }

      if (topIndexA == 0) {
        lastSixteen[0] = teamOrder[0];
        lastSixteen[15] = teamOrder[topIndexB];
      } else if (topIndexB == 0) {
        lastSixteen[0] = teamOrder[0];
        lastSixteen[15] = teamOrder[topIndexA];
      } else {
        eliminated = true;
      }

      for (byte pi = 0; pi < 7; pi++) {
        lastSixteen[pi * 2 + 1] = teamOrder[pi * 4 + 5];
        lastSixteen[pi * 2 + 2] = teamOrder[pi * 4 + 6];
      }
    } else if (teamIndex > 3) {
      if (homeGoals < awayGoals) {
        eliminated = true;
      } else {
        if (homeGoals <= awayGoals) {
          setTeamsFromSelection();
          penaltyResultPending = true;
          pendingAction = 3;
          gameState = 1;
          return;
        }

        switch (teamIndex) {
        case 4:
          lastEight[0] = lastSixteen[0];

          for (byte pi = 1; pi < 8; pi++) {
            lastEight[pi] = lastSixteen[pi * 2];
          }
          break;
        case 5:
          lastFour[0] = lastEight[0];

          for (byte pi = 1; pi < 4; pi++) {
            lastFour[pi] = lastEight[pi * 2 + 1];
          }
          break;
        case 6:
          lastTwo[0] = lastFour[0];
          lastTwo[1] = lastFour[2];
          break;
        case 7:
          clearTeams();
          cupWon = true;
          return;
        default:
          break;
        }
      }
    }

    teamIndex++;
    selectionStep++;
    saveSettings();
  }

  private void sortStandings() {
    for (byte pi = 0; pi < 4; pi++) {
      sortedTeams[pi][0] = pi;
      sortedTeams[pi][1] = 0;
    }

    for (byte pi = 0; pi < 4; pi++) {
      int pos;
      for (pos = 0; teamStats[pi] < sortedTeams[pos][1] && pos < 3; pos++) {}

      for (int pj = 3; pj > pos; pj--) {
        sortedTeams[pj][0] = sortedTeams[pj - 1][0];
        sortedTeams[pj][1] = sortedTeams[pj - 1][1];
      }

      sortedTeams[pos][0] = pi;
      sortedTeams[pos][1] = teamStats[pi];
    }
  }

  private void setTeamsFromSelection() {
    switch (teamIndex) {
    case 4:
      homeTeam = lastSixteen[0];
      awayTeam = lastSixteen[1];
      break;
    case 5:
      homeTeam = lastEight[0];
      awayTeam = lastEight[1];
      break;
    case 6:
      homeTeam = lastFour[0];
      awayTeam = lastFour[1];
      break;
    case 7:
      homeTeam = lastTwo[0];
      awayTeam = lastTwo[1];
      break;
    default:
      break;
    }

    kitVariant = 0;
    applyTeamKits();
  }

  private void afterMatch(int action) {
    loadPlayerSprites();
    System.gc();
    System.gc();
    gameState = 6;
    switch (action) {
    case 0:
      menuState = 0;
      resetMatch(2);
      break;
    case 1:
      recordResult();
      if (eliminated) {
        if (teamIndex == 4) {
          menuState = 6;
          break;
        }

        menuState = 7;
        break;
      }

      if (cupWon) {
        menuState = 8;
        titleY = 208;
        break;
      }

      if (teamIndex <= 3) {
        awayTeam = teamOrder[teamIndex];
        applyTeamKits();
        menuState = 6;
      } else {
        menuState = 7;
        bracketHalf = 0;
      }

      resetMatch(3);
      break;
    case 2:
      penaltyResultPending = false;
      pendingAction = 3;
      gameState = 1;
      break;
    default:
      break;
    }
  }

  private void loadResource(int resType, int screenType) {
    try {
      System.gc();
      switch (screenType) {
      case 0:
        switch (resType) {
        case 0:
          degradeImage = Image.createImage("/degrade.png");
          break;
        case 1:
          splashImage = Image.createImage("/splash.png");
          break;
        case 2:
          sprites[12] = new Sprite("/fleches_intro.img");
          break;
        case 3:
          sprites[10] = new Sprite("/flags.img");
          break;
        case 4:
          sprites[11] = new Sprite("/table_header.img");
          break;
        case 5:
          sprites[13] = new Sprite("/world_cup.img");
          break;
        case 6:
          sprites[16] = new Sprite("/stars.img");
          break;
        case 7:
          sprites[14] = new Sprite("/annomains.img");
          break;
        case 8:
          sprites[3] = new Sprite("/cages.img");
          break;
        case 9:
          sprites[7] = new Sprite("/arret-jeu.img");
          break;
        case 10:
          sprites[6] = new Sprite("/goal.img");
          break;
        case 11:
          sprites[20] = new Sprite("/peno_eclat.img");
          break;
        case 12:
          sprites[17] = new Sprite("/peno_cible.img");
          break;
        case 13:
          sprites[18] = new Sprite("/peno_fond.img");
          break;
        case 14:
          sprites[19] = new Sprite("/peno_goal.img");
          break;
        case 15:
          sprites[21] = new Sprite("/peno_chiffres.img");
          break;
        case 16:
          sprites[8] = new Sprite("/peno_ball.img");
          break;
        case 17:
          sprites[0] = new Sprite("/peno_rond.img");
          break;
        case 18:
          sprites[5] = new Sprite("/typo_goal.img");
          break;
        case 19:
          controlsImage = Image.createImage("/controls.png");
          break;
        case 20:
          sprites[2] = new Sprite("/font_small.img");
          break;
        case 21:
          sprites[4] = new Sprite("/ball.img");
          break;
        case 22:
          sprites[1] = new Sprite("/textes.img");
          break;
        case 23:
          sprites[22] = new Sprite("/vs.img");
          break;
        case 24:
          sprites[23] = new Sprite("/mini_terrain.img");
          break;
        case 25:
          sprites[9] = new Sprite("/gradins.img");
          break;
        case 26:
          sprites[15] = new Sprite("/direction.img");
          break;
        case 27:
          loadPlayerSprites();
          loadMathTables();
          break;
        case 28:
          loadSounds();
          break;
        case 29:
          loadSettings();
          saveSettings();
          break;
        case 30:
          playSound(5);
          break;
        default:
          break;
        }
        break;
      case 1:
        switch (resType) {
        case 26:
          loadMatchSprites();
          break;
        default:
          break;
        }
        break;
      case 3:
        switch (resType) {
        case 26:
          loadPenaltySprites();
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }

      System.gc();
    } catch (Exception e) {
    }
  }

  static byte[] readBytes(String path, int offset, int count) {
    byte[] data = null;

    try {
      InputStream is = path.getClass().getResourceAsStream(path);
      data = new byte[count];
      // skip and read may stop short of the count asked, so each is repeated until it is met or
      // the stream ends.
      for (long k, n = offset; n > 0 && (k = is.skip(n)) > 0; n -= k) {
      }

      for (int k, n = 0; n < count && (k = is.read(data, n, count - n)) > 0; n += k) {
      }

      is.close();
    } catch (Exception e) {
    }

    return data;
  }

  static void loadMathTables() {
    try {
      Actor.sineTable = readBytes("/math.dat", 0, 360);
      Actor.cosTable = readBytes("/math.dat", 360, 360);
    } catch (Exception e) {
    }
  }

  static void loadSounds() {
    try {
      for (int idx = 0; idx < 5; idx++) {
        soundData[idx] = readBytes("/soccer.snd", soundOffsets[idx], soundLengths[idx]);
        sounds[idx] = new Sound(soundData[idx], 1);
      }

      soundData[5] = readBytes("/goal.wav", 0, 8252);
      soundData[6] = readBytes("/barre1.wav", 0, 1596);
      soundData[7] = readBytes("/passe.wav", 0, 1084);
      soundData[8] = readBytes("/tir.wav", 0, 1084);

      for (int idx = 5; idx < 9; idx++) {
        sounds[idx] = new Sound(soundData[idx], 5);
      }
    } catch (Exception e) {
    }
  }

  static void loadTeamData() {
    teamData = readBytes("/team.dat", 0, 6967);
    char[] nameBuf = new char[10];
    int pos = 0;

    for (int ti = 0; ti < 528; ti++) {
      for (int k2 = 0; k2 < 5; k2++) {
        playerData[ti * 5 + k2] = teamData[pos++];
      }

      int len;
      for (len = 0; len < 8; len++) {
        if (teamData[pos] == 0) {
          pos++;
          break;
        }

        // names are stored as little-endian UTF-16, zero-terminated
        nameBuf[len] = (char) ((teamData[pos] & 0xff) + ((teamData[pos + 1] & 0xff) << 8));
        pos += 2;
      }

      playerNames[ti] = new String(nameBuf, 0, len);
    }

    for (int k2 = 0; k2 < 288; k2++) {
      kitColors[k2] = teamData[pos++];
    }

    for (int k2 = 0; k2 < 48; k2++) {
      int len;
      for (len = 0; len < 9; len++) {
        if (teamData[pos] == 0) {
          pos++;
          break;
        }

        nameBuf[len] = (char) ((teamData[pos] & 0xff) + ((teamData[pos + 1] & 0xff) << 8));
        pos += 2;
      }

      countryNames[k2] = new String(nameBuf, 0, len);
    }
  }

  static void playSound(int id) {
    try {
      if (soundOff == 0) {
        for (int si = 0; si < 9; si++) {
          sounds[si].stop();
        }

        sounds[id].play(1);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Stops all 9 sound slots; runs before the app closes.
   */
  void release() {
    try {
      for (int si = 0; si < 9; si++) {
        sounds[si].stop();
      }
    } catch (Exception e) {
    }
  }

  void loadSettings() {
    try {
      RecordStore rs = RecordStore.openRecordStore("MarcelRecord", true);
      if (rs.getNumRecords() > 0) {
        rs.getRecord(1, saveBuffer, 0);
        if ((saveBuffer[0] & 1) != 0) {
          soundOff = 1;
        } else {
          soundOff = 0;
        }

        matchesPlayed = saveBuffer[1];
        difficulty = saveBuffer[2];
        if (difficulty < 1 || difficulty > 5) {
          difficulty = 1;
        }

        matchLength = (short) (saveBuffer[3] * 6);
        if (matchLength == 0) {
          matchLength = 180;
        }

        hintsOff = saveBuffer[6];
        tutorialStep = saveBuffer[7];
        teamIndex = saveBuffer[5];
        if (teamIndex <= 3) {
          for (int count = 0; count < 32; count++) {
            teamOrder[count] = saveBuffer[10 + count];
          }

          for (int count = 0; count < 24; count++) {
            teamStats[count] = saveBuffer[42 + count];
          }
        } else {
          for (int count = 0; count < 16; count++) {
            lastSixteen[count] = saveBuffer[10 + count];
          }

          for (int count = 0; count < 8; count++) {
            lastEight[count] = saveBuffer[26 + count];
          }

          for (int count = 0; count < 4; count++) {
            lastFour[count] = saveBuffer[34 + count];
          }

          for (int count = 0; count < 2; count++) {
            lastTwo[count] = saveBuffer[38 + count];
          }
        }
      } else {
        rs.addRecord(saveBuffer, 0, 72);
      }

      rs.closeRecordStore();
    } catch (Exception e) {
    }

    System.gc();
  }

  void saveSettings() {
    try {
      RecordStore rs = RecordStore.openRecordStore("MarcelRecord", false);
      if (rs.getNumRecords() > 0) {
        saveBuffer[0] = soundOff;
        saveBuffer[1] = (byte) matchesPlayed;
        saveBuffer[2] = (byte) difficulty;
        saveBuffer[3] = (byte) (matchLength / 6);
        saveBuffer[5] = teamIndex;
        saveBuffer[6] = (byte) hintsOff;
        saveBuffer[7] = (byte) tutorialStep;
        if (teamIndex <= 3) {
          for (int count = 0; count < 32; count++) {
            saveBuffer[10 + count] = teamOrder[count];
          }

          for (int count = 0; count < 24; count++) {
            saveBuffer[42 + count] = teamStats[count];
          }
        } else {
          for (int count = 0; count < 16; count++) {
            saveBuffer[10 + count] = lastSixteen[count];
          }

          for (int count = 0; count < 8; count++) {
            saveBuffer[26 + count] = lastEight[count];
          }

          for (int count = 0; count < 4; count++) {
            saveBuffer[34 + count] = lastFour[count];
          }

          for (int count = 0; count < 2; count++) {
            saveBuffer[38 + count] = lastTwo[count];
          }
        }

        rs.setRecord(1, saveBuffer, 0, 72);
      }

      rs.closeRecordStore();
    } catch (Exception e) {
    }

    System.gc();
  }

  void drawField(Graphics g, int offsetX, int offsetY) {
    for (int band = 0; band < 3; band++) {
      g.setColor(-12466133);
      g.fillRect(0, band * 240 - offsetY, 176, 40);
      g.fillRect(0, 80 + band * 240 - offsetY, 176, 40);
      g.fillRect(0, 160 + band * 240 - offsetY, 176, 40);
      g.setColor(-9967344);
      g.fillRect(0, 40 + band * 240 - offsetY, 176, 40);
      g.fillRect(0, 120 + band * 240 - offsetY, 176, 40);
      g.fillRect(0, 200 + band * 240 - offsetY, 176, 40);
    }

    if (offsetY < 21) {
      for (int col = 0; col < 5; col++) {
        sprites[9].drawRegion(g, 80 * col - offsetX, -30 - offsetY, 0, 0, 80, 30, 20, 0);
      }
    } else if (offsetY > 480) {
      for (int col = 0; col < 9; col++) {
        sprites[9].drawRegion(g, 40 * col - offsetX, 710 - offsetY, 80, 0, 40, 30, 20, 0);
      }
    }

    g.setColor(-1);
    g.drawRect(25 - offsetX, 40 - offsetY, 290, 640);
    g.drawRect(24 - offsetX, 39 - offsetY, 292, 642);
    g.drawRect(74 - offsetX, 40 - offsetY, 192, 78);
    g.drawRect(73 - offsetX, 39 - offsetY, 194, 80);
    g.drawRect(122 - offsetX, 40 - offsetY, 96, 29);
    g.drawRect(121 - offsetX, 39 - offsetY, 98, 31);
    g.drawRect(74 - offsetX, 602 - offsetY, 192, 78);
    g.drawRect(73 - offsetX, 601 - offsetY, 194, 80);
    g.drawRect(122 - offsetX, 651 - offsetY, 96, 29);
    g.drawRect(121 - offsetX, 650 - offsetY, 98, 31);
    g.fillRect(25 - offsetX, 359 - offsetY, 290, 2);
    g.fillRect(168 - offsetX, 358 - offsetY, 4, 4);
    g.fillRect(169 - offsetX, 95 - offsetY, 2, 2);
    g.fillRect(169 - offsetX, 623 - offsetY, 2, 2);
    g.drawArc(114 - offsetX, 304 - offsetY, 112, 112, 45, 360);
    g.drawArc(113 - offsetX, 303 - offsetY, 114, 114, 45, 360);
    g.drawArc(125 - offsetX, 41 - offsetY, 90, 90, 225, 90);
    g.drawArc(124 - offsetX, 42 - offsetY, 90, 90, 225, 90);
    g.drawArc(125 - offsetX, 589 - offsetY, 90, 90, 45, 90);
    g.drawArc(125 - offsetX, 588 - offsetY, 90, 90, 45, 90);
    sprites[7].drawRegion(g, 25 - offsetX, 27 - offsetY, 190, 1, 8, 14, 20, 0);
    sprites[7].drawRegion(g, 315 - offsetX, 27 - offsetY, 190, 1, 8, 14, 20, 0);
    sprites[7].drawRegion(g, 25 - offsetX, 666 - offsetY, 190, 1, 8, 14, 20, 0);
    sprites[7].drawRegion(g, 315 - offsetX, 666 - offsetY, 190, 1, 8, 14, 20, 0);
  }

  static void applyTeamKits() {
    int kitBase = homeTeam * 6;
    if (kitVariant == 2 || kitVariant == 3) {
      kitBase += 3;
    }

    setShirtColors(homeKit, kitColors[kitBase + 0], kitColors[kitBase + 1], kitColors[kitBase + 2]);
    int squadBase = homeTeam * 11;
    int squadOffset = squadBase * 5;

    for (int pi = 0; pi < 11; pi++) {
      int slot = pi;
      int i1 = squadOffset + pi * 5;
      players[slot].speed = playerData[i1];
      players[slot].stepSize = (byte) (3 + playerData[i1] / 80);
      players[slot].range = playerData[i1 + 1];
      players[slot].strength = playerData[i1 + 2];
      players[slot].shirtColor = playerData[i1 + 3];
      players[slot].sockColor = playerData[i1 + 4];
      players[slot].nameIndex = squadBase + pi;
    }

    setSleeveColors(homeKit, players[0].shirtColor, players[0].sockColor);

    int awayBase = awayTeam * 6;
    if (kitVariant == 1 || kitVariant == 3) {
      awayBase += 3;
    }

    setShirtColors(awayKit, kitColors[awayBase + 0], kitColors[awayBase + 1], kitColors[awayBase + 2]);
    int awaySquad = awayTeam * 11;
    int awayOffset = awaySquad * 5;

    for (int pi = 0; pi < 11; pi++) {
      int slot = pi + 11;
      int i1 = awayOffset + pi * 5;
      players[slot].speed = playerData[i1];
      players[slot].stepSize = (byte) (3 + playerData[i1] / 80);
      players[slot].range = playerData[i1 + 1];
      players[slot].strength = playerData[i1 + 2];
      players[slot].shirtColor = playerData[i1 + 3];
      players[slot].sockColor = playerData[i1 + 4];
      players[slot].nameIndex = awaySquad + pi;
    }

    setSleeveColors(awayKit, players[11].shirtColor, players[11].sockColor);
  }

  void computeTeamAverages() {
    int squadOffset = homeTeam * 11 * 5;
    dist = 0;
    minDist = 0;
    tempDY = 0;

    for (byte pi = 0; pi < 11; pi++) {
      dist += playerData[squadOffset + pi * 5 + 0];
      minDist += playerData[squadOffset + pi * 5 + 1];
      tempDY += playerData[squadOffset + pi * 5 + 2];
    }

    teamAvgA = (byte) (dist / 11);
    teamAvgB = (byte) (minDist / 11);
    teamAvgC = (byte) (tempDY / 11);
    squadOffset = awayTeam * 11 * 5;
    dist = 0;
    minDist = 0;
    tempDY = 0;

    for (byte pi = 0; pi < 11; pi++) {
      dist += playerData[squadOffset + pi * 5 + 0];
      minDist += playerData[squadOffset + pi * 5 + 1];
      tempDY += playerData[squadOffset + pi * 5 + 2];
    }

    teamAvgD = (byte) (dist / 11);
    teamAvgE = (byte) (minDist / 11);
    teamAvgF = (byte) (tempDY / 11);
  }

  static void setTrimColors(short[] pal, int team) {
    int idx = team * 6;
    pal[13] = colorTable[kitColors[idx] + 32];
    pal[14] = colorTable[kitColors[idx + 2] + 32];
    pal[15] = -4096;
  }

  static void setShirtColors(short[] pal, int c1, int c2, int c3) {
    pal[1] = colorTable[c1 * 2];
    pal[2] = colorTable[c1 * 2 + 1];
    pal[3] = colorTable[c2 * 2];
    pal[4] = colorTable[c2 * 2 + 1];
    pal[5] = colorTable[c3 * 2];
  }

  static void setSleeveColors(short[] pal, int c1, int c2) {
    pal[6] = colorTable[c2 * 2];
    pal[7] = colorTable[c2 * 2 + 1];
    pal[8] = colorTable[c1 * 2];
    pal[9] = colorTable[c1 * 2 + 1];
  }

  static void loadPlayerSprites() {
    try {
      spriteData = readBytes("/player.dat", 4, 165);
      spriteBuffer = new short[330];
      spriteWidth = 15;
      spriteHeight = 22;
      spriteLoaded = true;
      applyTeamKits();
    } catch (Exception e) {
    }
  }

  static void loadPenaltySprites() {
    try {
      spriteData = readBytes("/peno.dat", 4, 17920);
      spriteBuffer = new short[2560];
      spriteWidth = 40;
      spriteHeight = 64;
      spriteLoaded = true;
      applyTeamKits();
    } catch (Exception e) {
    }
  }

  static void loadMatchSprites() {
    try {
      spriteOffsets = new int[136];

      for (int si = 0; si < 136; si++) {
        spriteOffsets[si] = 288 * si;
      }

      spriteData = readBytes("/persos.dat", 4, 39168);
      spriteBuffer = new short[576];
      spriteWidth = 24;
      spriteHeight = 24;
      spriteLoaded = true;
      applyTeamKits();
    } catch (Exception e) {
    }
  }

  // unpacks 4-bit palette indices into the pixel buffer and blits it
  static void drawSprite(Graphics g, short[] palette, int x, int y, int offset, int length, int anchor, int transform) {
    try {
      int end = offset + length;
      int out = 0;

      for (int pos = offset; pos < end; pos++) {
        spriteBuffer[out++] = palette[(spriteData[pos] & 0xf0) >> 4];
        spriteBuffer[out++] = palette[spriteData[pos] & 0xf];
      }

      directGraphics.drawPixels(spriteBuffer, true, 0, spriteWidth, x, y, spriteWidth, spriteHeight, transform, 4444);
    } catch (Exception e) {
    }
  }
}
