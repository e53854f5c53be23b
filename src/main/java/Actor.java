/**
 * Match engine: one instance per player (SoccerCanvas.players[0..21]) and one for the ball. The
 * canvas runs the rules, restarts and clock; update() does the frame's movement, ball flight,
 * possession, tackles and the computer's decisions. The ball's position is the canvas's ballX,
 * ballY and ballAltitude. Pitch lines lie at x 25..315 and y 40..680; home (slots 0..10) attacks
 * up toward y 40 and away (11..21) down toward y 680.
 */
public class Actor {
  /** Direction of a vector kick (passes, shots); it may be 0, 0, and then the ball stays put. */
  static short shotDx;
  static short shotDy;
  /** Ball speed in px a frame; 0 is a ball at rest. */
  static byte kickPower;
  /** Direction of angle kicks in degrees, facing x 45: 0 right, 90 up the pitch, 270 down. */
  static int shotAngle;
  /** Sine and cosine of each whole degree from math.dat, scaled by 100: sineTable[90] is 100. */
  static byte[] sineTable;
  static byte[] cosTable;
  /**
   * Kind of flight: 0 computer lofted pass, 1 angle kick (manual pass, clearance, goal kick,
   * cross, corner), 2 shot, 3 ground pass, 15 no ball moving.
   */
  static byte actionMode;
  /** Frames left of the lofted part of a flight: 10 or 8 for a computer pass, 20 for an angle kick. */
  static byte actionTimer;
  /** Frames since the last kick, counted up to 100. */
  static byte dribbleCounter;
  /** Facing x 2 of the kicker of the last pass; kickPass writes it, nothing reads it. */
  static int kickType;
  /** Column of ball.img (12 px frames) while the ball rolls, 0..3. */
  static byte animFrame;
  /** Slot of the away player who last held the ball. */
  static byte ballOwner;
  /** While true the selected home player runs at the ball by itself, one px a frame faster. */
  static boolean sprinting;
  /** Size of the burst that sprint() starts: extra px on the first frames, 2 then 1. */
  static byte sprintMode;

  SoccerCanvas canvas;
  byte slot;
  /** 0 forward, 1 midfield, 2 defence, 3 keeper. */
  byte role;
  /** 0 home, 1 away. */
  byte side;
  byte speed;
  /** Reach: range 20..94 adds 1..4 px to the distance at which the player takes the ball. */
  byte range;
  /** Duels: each point above the opponent's adds 1% to a computer tackle's chance. */
  byte strength;
  /** px a frame when running, 3 or 4; one less with the ball at the feet. */
  byte stepSize;
  byte shirtColor;
  byte sockColor;
  int nameIndex;
  short posX;
  short posY;
  /** 0..7, counter-clockwise from right, as SoccerCanvas.directionVectors. */
  byte facing;
  /**
   * Sprite row: 0 stand, 1 pass, 2 sprint start, 3 on the ground after a tackle, 4..6 running, 7
   * shot or long kick, 9 volley, 11 keeper stand, 12 header or keeper kick, 13 tackle, 14..16
   * throw and celebration.
   */
  byte pose;
  /** 0 the selected home player, 1 other home, 2 away, 5 the ball. */
  byte controlMode;
  /** 0 frozen, 1 open play, 2 cut scene: animated but not steered. */
  byte playMode;
  /** 7 while on the ground after a tackle, otherwise 0. */
  byte action;
  /** With action 7: knocked down by an opponent, so stars turn over the head. */
  boolean dazed;
  /** A sprint burst is running. */
  boolean active;
  /** An away player holding the ball. */
  boolean holdsBall;
  boolean attacking;
  /** The away holder has a home player within 30 px in front of him. */
  boolean marked;
  int markDistance;
  boolean chasing;
  int distance;
  boolean inZone;
  /** Frames until the next 45-degree step while a turn key is held; 2 when no turn key is held. */
  byte turnDelay = 2;
  /** Movement this frame, -1, 0 or 1 on each axis. */
  byte vertDir;
  byte horizDir;
  /** Frames into a tackle's lunge, or on the ground with action 7. */
  byte tackleFrames;

  Actor(SoccerCanvas canvas) {
    this.canvas = canvas;
  }

  /**
   * Starts a burst of sprintMode extra px, shown with pose 2.
   */
  void sprint() {
    active = true;
  }

  void update() {
    if (controlMode == 5) {
      moveBall();
      return;
    }

    if (playMode == 0) {
      return;
    }

    vertDir = 0;
    horizDir = 0;

    // About 12 frames (0.75 s) on the ground after a tackle.
    if (action == 7) {
      pose = 3;
      tackleFrames++;
      if (tackleFrames > 12) {
        action = 0;
        dazed = false;
        tackleFrames = 0;
        stand();
      }
      return;
    }

    // Cut scenes: at a kick-off (phase 4) everybody stands on his kick-off spot facing the other
    // goal; at a throw-in or corner (phases 1 and 3) the taker walks to the ball, so that the
    // throw leaves from it; the others stand and watch the ball.
    if (playMode != 1) {
      active = false;
      if (canvas.phase == 4) {
        posX = SoccerCanvas.startPositions[slot * 3];
        posY = SoccerCanvas.startPositions[slot * 3 + 1];
        facing = (byte) (side == 0 ? 2 : 6);
      } else if ((canvas.phase == 1 || canvas.phase == 3) && taker()) {
        runTo(canvas.ballX, canvas.ballY, stepSize + 2);
      } else {
        if (pose >= 4 && pose <= 6) {
          stand();
        }
        turnTo(canvas.ballX - posX, canvas.ballY - posY);
      }
      return;
    }

    if (controlMode == 0) {
      updateSelected();
    } else if (role == 3) {
      updateKeeper();
    } else if (holdsBall && !canvas.ownPossession && !canvas.ballMovingAI) {
      updateHolder();
    } else {
      updateTeamMate();
    }

    // Players may step over the lines, but not far.
    posX = (short) Math.max(10, Math.min(330, posX));
    posY = (short) Math.max(20, Math.min(700, posY));
  }

  private void updateSelected() {
    // Turning: 4 (turnDirA) is counter-clockwise, 6 (turnDirB) clockwise. The first step comes on
    // the frame after the press, then one every 3 frames while the key is held.
    if (canvas.turnDirA != 0 || canvas.turnDirB != 0) {
      if (turnDelay <= 1) {
        facing = (byte) ((facing + (canvas.turnDirA != 0 ? 1 : 7)) % 8);
        turnDelay = 3;
      } else {
        turnDelay--;
      }
    } else {
      turnDelay = 2;
    }

    // Pending kicks: the canvas sets the flag, the ball leaves from wherever it lies.
    if (!canvas.ballMovingAI) {
      if (canvas.headerShotFlag || canvas.volleyShotFlag) {
        // Header or volley: strikeDelay 2 counts two frames of the pose, then the strike goes at
        // the aim marker on the top goal line, with shootBall's power.
        if (canvas.strikeDelay > 0) {
          canvas.strikeDelay--;
          return;
        }

        shotDx = (short) (canvas.arrowX - canvas.ballX);
        shotDy = (short) (40 - canvas.ballY);
        kickPower = (byte) (SoccerCanvas.isqrt(shotDx * shotDx + shotDy * shotDy) / 12 + 2);
        canvas.headerShotFlag = false;
        canvas.volleyShotFlag = false;
        canvas.clearanceFlag = false;
        canvas.shotActive = true;
        canvas.homeShots++;
        launch(2);
      } else if (canvas.autoPass) {
        launch(3);
      } else if (canvas.shotActive && actionMode == 2) {
        launch(2);
      } else if (canvas.longPassFlag || canvas.clearanceFlag || canvas.crossFlag) {
        // Manual pass 4..14 px a frame by the power bar (0..10), clearance or goal kick 12, cross or
        // corner 8; over the 20 lofted frames that is 80..280, 240 and 160 px.
        if (canvas.longPassFlag) {
          kickPower = (byte) (4 + canvas.hudBarLength);
        } else if (canvas.clearanceFlag) {
          kickPower = 12;
        } else {
          kickPower = 8;
        }
        canvas.hudBarLength = 0;
        launch(1);
      }
    }

    boolean holding = canvas.ownPossession && !canvas.ballMovingAI && !canvas.headerShotFlag && !canvas.volleyShotFlag;

    if (role == 3) {
      if (holding) {
        pose = 12;
      } else {
        updateKeeper();
      }
    } else if (canvas.tackling) {
      // Tackle: a lunge of up to 6 frames at 2 px over the running pace. Reaching the ball wins
      // it; missing leaves the player on the ground.
      run(facing, stepSize + 2);
      pose = 13;
      if (gap() <= 8 + range / 30 && canvas.ballAltitude < 8) {
        for (int pi = 11; pi < 22; pi++) {
          if (SoccerCanvas.players[pi].holdsBall) {
            SoccerCanvas.players[pi].knockDown(true);
          }
        }
        tackleFrames = 0;
        canvas.tackling = false;
        take(this);
        holding = true;
      } else if (++tackleFrames > 6) {
        canvas.tackling = false;
        knockDown(false);
      }
    } else if (sprinting && !holding) {
      runTo(canvas.ballX, canvas.ballY, stepSize + 1);
    } else if (!canvas.standingStill) {
      int pace = stepSize;
      if (holding) {
        pace--;
      }
      boolean burst = active && sprintMode > 0;
      if (burst) {
        pace += sprintMode--;
      }
      active = burst;
      run(facing, pace);
      if (burst) {
        pose = 2;
      }
    } else {
      stand();
    }

    if (holding) {
      atFeet();
    }
  }

  /**
   * Keepers keep to their goal mouth (x 141..199 at their kick-off y), following the ball's x:
   * the home keeper at 2 px a frame, the away keeper at 1..3 by difficulty. The away keeper
   * holding the ball walks out to y 90 and kicks it long.
   */
  private void updateKeeper() {
    if (holdsBall && !canvas.ownPossession && !canvas.ballMovingAI) {
      pose = 12;
      facing = 6;
      if (posY < 90) {
        posY += 2;
        vertDir = 1;
        atFeet();
      } else {
        canvas.ballX = posX;
        canvas.ballY = posY;
        canvas.setupOpponentPass(slot);
        holdsBall = false;
      }
      return;
    }

    int pace = 2;
    if (side == 1) {
      pace = 1 + SoccerCanvas.difficulty / 2;
    }
    runTo(Math.max(141, Math.min(199, (int) canvas.ballX)), SoccerCanvas.startPositions[slot * 3 + 1], pace);
    stand();
    turnTo(0, side == 0 ? -1 : 1);
  }

  /**
   * The away holder dribbles toward the bottom goal and shoots from inside y 570 (530 at difficulty
   * 5). Marked, he passes on one frame in 4 on average: forward when the lane is open, else back,
   * else long. For isOpenLane, direction 1 looks down the pitch (posY not smaller), the away
   * side's forward, and is shut to the most advanced player (attacking false); 0 looks back.
   */
  private void updateHolder() {
    marked = markDistance < 30;
    if (posY > 580 - 10 * SoccerCanvas.difficulty && posX > 90 && posX < 250) {
      canvas.ballX = posX;
      canvas.ballY = posY;
      canvas.shootToGoal(slot);
      return;
    }

    if (marked && SoccerCanvas.random.nextInt() % 4 == 0) {
      canvas.ballX = posX;
      canvas.ballY = posY;
      if (canvas.isOpenLane(slot, 1)) {
        canvas.passToRunner(slot, 1);
      } else if (canvas.isOpenLane(slot, 0)) {
        canvas.passToRunner(slot, 0);
      } else {
        canvas.setupOpponentPass(slot);
        pose = 1;
        holdsBall = false;
      }
      return;
    }

    // Straight down the pitch, cutting in toward the centre (x 170) past y 480.
    runTo(posY > 480 ? 170 : posX, 680, stepSize - 1);
    atFeet();
  }

  /**
   * Formation places: the kick-off spot, or the attacking one while the own side has the ball,
   * shifted a third of the ball's offset from the centre spot (170, 360) across and half of it
   * along the pitch. The away chaser runs at the ball and tackles the home holder; a player whose
   * zone holds the ball closes half the gap to it.
   */
  private void updateTeamMate() {
    boolean ours = (side == 0) == canvas.ownPossession;
    int tx = SoccerCanvas.startPositions[slot * 3] + (canvas.ballX - 170) / 3;
    int ty = SoccerCanvas.startPositions[slot * 3 + (ours && (side == 0 || attacking) ? 2 : 1)]
      + (canvas.ballY - 360) / 2;
    tx = Math.max(25, Math.min(315, tx));
    ty = Math.max(40, Math.min(680, ty));

    if (side == 1 && chasing && (canvas.ownPossession || canvas.ballMovingAI)) {
      // Tackle the holder once the ball is within 8 px; the keeper's hands are out of reach.
      if (canvas.ownPossession && !canvas.ballMovingAI && distance <= 8 && canvas.selectedPlayer != 10) {
        Actor holder = SoccerCanvas.players[canvas.selectedPlayer];
        pose = 13;
        // 32% at difficulty 1 up to 80% at 5, moved by the strength difference.
        if (Math.abs(SoccerCanvas.random.nextInt() % 100) < 20 + 12 * SoccerCanvas.difficulty + strength - holder.strength) {
          holder.knockDown(true);
          take(this);
          atFeet();
        } else {
          knockDown(false);
        }
        return;
      }
      // Slower than the runners at difficulty 1 and 2.
      runTo(canvas.ballX, canvas.ballY, SoccerCanvas.difficulty > 2 ? stepSize : stepSize - 1);
    } else if (side == 1 && slot == canvas.receiverIndex && canvas.ballMovingAI && !canvas.ownPossession) {
      // The pass is aimed at him: he waits while it is in the air, then runs at it.
      if (actionTimer > 0) {
        stand();
      } else {
        runTo(canvas.ballX, canvas.ballY, stepSize);
      }
    } else if (inZone && !ours) {
      runTo((tx + canvas.ballX) / 2, (ty + canvas.ballY) / 2, stepSize);
    } else {
      runTo(tx, ty, stepSize);
    }
  }

  /**
   * Kick launch: mode 1 follows shotAngle, 2 and 3 shotDx/shotDy. A ball within 9 px (at the feet
   * or at the head) leaves from the kicker's own spot, so that he is never ahead of it.
   */
  private void launch(int mode) {
    if (gap() <= 9) {
      canvas.ballX = posX;
      canvas.ballY = posY;
    }
    actionMode = (byte) mode;
    actionTimer = 0;
    if (mode == 1) {
      actionTimer = 20;
      int a = (shotAngle % 360 + 360) % 360;
      shotDx = cosTable[a];
      shotDy = (short) -sineTable[a];
    }
    dribbleCounter = 0;
    canvas.ballMovingAI = true;
  }

  /**
   * Ball: moves kickPower px a frame, lofted kicks rising on a parabola over actionTimer frames
   * (peak 15 for a 10-frame computer pass, 30 for an angle kick), others sinking 1 a frame. From
   * the 11th frame on the ground it loses 1 px of speed every 2nd frame. It moves in steps of at
   * most 4 px, so that no player it passes is skipped.
   */
  private void moveBall() {
    if (playMode == 0) {
      return;
    }

    if (dribbleCounter < 100) {
      dribbleCounter++;
    }

    int dx;
    int dy;
    boolean lofted = canvas.ballAirborne || actionMode == 1;
    if (actionMode == 1) {
      int a = (shotAngle % 360 + 360) % 360;
      // A post or the bar flips shotDy: mirror the angle. A 15-degree bend cannot flip the sign
      // of a sine above 26, so smaller ones are left alone.
      if (shotDy * sineTable[a] > 0 && Math.abs(shotDy) > 26) {
        shotAngle = 360 - a;
        a = shotAngle % 360;
      }
      shotDx = cosTable[a];
      shotDy = (short) -sineTable[a];
      dx = scale(shotDx, kickPower, 100);
      dy = scale(shotDy, kickPower, 100);
    } else {
      int len = SoccerCanvas.isqrt(shotDx * shotDx + shotDy * shotDy);
      dx = len == 0 ? 0 : scale(shotDx, kickPower, len);
      dy = len == 0 ? 0 : scale(shotDy, kickPower, len);
    }

    if (lofted && actionTimer > 0) {
      actionTimer--;
      canvas.ballAltitude = (short) (6 * dribbleCounter * actionTimer / (dribbleCounter + actionTimer));
    } else {
      if (canvas.ballAltitude > 0) {
        canvas.ballAltitude--;
      }
      if (dribbleCounter > 10 && dribbleCounter % 2 == 0 && kickPower > 0) {
        kickPower--;
      }
    }

    int x0 = canvas.ballX;
    int y0 = canvas.ballY;
    int steps = Math.max(1, (Math.max(Math.abs(dx), Math.abs(dy)) + 3) / 4);
    for (int s = 1; s <= steps; s++) {
      canvas.ballX = (short) (x0 + dx * s / steps);
      canvas.ballY = (short) (y0 + dy * s / steps);
      if (canvas.ballMovingAI && receive(dx, dy)) {
        return;
      }
    }

    if (dx != 0 || dy != 0) {
      animFrame = (byte) ((animFrame + 1) % 4);
    }
  }

  /**
   * The nearest player the ball reaches takes it: within 6 px plus range/20 (keepers 8 px plus),
   * no higher than 3 (keepers 12), and coming toward him, so that a kicker does not take back his
   * own kick. After 10 frames a ball slowed to 3 px a frame or less is anyone's.
   */
  private boolean receive(int dx, int dy) {
    Actor best = null;
    int bestDist = 1000;
    for (int pi = 0; pi < 22; pi++) {
      Actor p = SoccerCanvas.players[pi];
      int ex = p.posX - canvas.ballX;
      int ey = p.posY - canvas.ballY;
      int d = SoccerCanvas.isqrt(ex * ex + ey * ey);
      if (p.action != 7 && p.playMode == 1 && canvas.ballAltitude <= (p.role == 3 ? 12 : 3)
        && (ex * dx + ey * dy > 0 || dribbleCounter > 10 && kickPower <= 3)
        && d <= (p.role == 3 ? 8 : 6) + p.range / 20 && d < bestDist) {
        best = p;
        bestDist = d;
      }
    }

    if (best == null) {
      return false;
    }

    // A keeper's save sounds as one does in the shoot-out.
    if (best.role == 3) {
      SoccerCanvas.playSound(7);
    }
    take(best);
    return true;
  }

  /**
   * Possession to p: the kick in flight ends, a home player becomes the selected one (a keeper
   * then stands facing up field) and an away player the holder.
   */
  private static void take(Actor p) {
    SoccerCanvas c = p.canvas;
    c.clearFlags();
    kickPower = 0;
    actionTimer = 0;
    for (int pi = 11; pi < 22; pi++) {
      SoccerCanvas.players[pi].holdsBall = false;
    }

    if (p.side == 0) {
      c.ownPossession = true;
      c.selectedPlayer = p.slot;
      sprinting = false;
      p.turnDelay = 2;
      if (p.role == 3) {
        c.standingStill = true;
        p.facing = 2;
      }
    } else {
      c.ownPossession = false;
      p.holdsBall = true;
      ballOwner = p.slot;
      c.receiverIndex = p.slot;
    }
  }

  /**
   * The restart taker: the selected home player for a home restart; for an away one the away
   * outfielder nearest the ball, who becomes ballOwner, the away throw-in's thrower.
   */
  private boolean taker() {
    if (side == 0) {
      return controlMode == 0 && canvas.ownPossession;
    }
    if (canvas.ownPossession || role == 3) {
      return false;
    }
    Actor owner = SoccerCanvas.players[ballOwner];
    if (owner.side == 0 || owner.role == 3 || gap() < owner.gap()) {
      ballOwner = slot;
    }
    return ballOwner == slot;
  }

  /** Distance to the ball in px. */
  private int gap() {
    int ex = canvas.ballX - posX;
    int ey = canvas.ballY - posY;
    return SoccerCanvas.isqrt(ex * ex + ey * ey);
  }

  /**
   * On the ground for 12 frames; dazed (stars) when an opponent's tackle did it.
   */
  private void knockDown(boolean dazed) {
    action = 7;
    this.dazed = dazed;
    pose = 3;
    tackleFrames = 1;
    holdsBall = false;
  }

  /** Keeps the ball 6 px ahead of the player along his facing, on the ground. */
  private void atFeet() {
    canvas.ballX = (short) (posX + 6 * canvas.directionVectors[facing * 2]);
    canvas.ballY = (short) (posY + 6 * canvas.directionVectors[facing * 2 + 1]);
    canvas.ballAltitude = 0;
    if (vertDir != 0 || horizDir != 0) {
      animFrame = (byte) ((animFrame + 1) % 4);
    }
  }

  private void run(int dir, int pace) {
    horizDir = canvas.directionVectors[dir * 2];
    vertDir = canvas.directionVectors[dir * 2 + 1];
    posX += horizDir * pace;
    posY += vertDir * pace;
    runPose();
  }

  /**
   * Runs toward (tx, ty) at pace px a frame on each axis that is more than pace away, diagonally
   * while neither axis is twice the other.
   */
  private void runTo(int tx, int ty, int pace) {
    int dx = tx - posX;
    int dy = ty - posY;
    horizDir = (byte) (Math.abs(dx) > pace && 2 * Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : -1) : 0);
    vertDir = (byte) (Math.abs(dy) > pace && 2 * Math.abs(dy) > Math.abs(dx) ? (dy > 0 ? 1 : -1) : 0);
    if (horizDir == 0 && vertDir == 0) {
      stand();
      return;
    }
    turnTo(horizDir, vertDir);
    posX += horizDir * pace;
    posY += vertDir * pace;
    runPose();
  }

  /** Faces the nearest of the 8 directions to (dx, dy); (0, 0) keeps the facing. */
  private void turnTo(int dx, int dy) {
    int hx = 2 * Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : -1) : 0;
    int hy = 2 * Math.abs(dy) > Math.abs(dx) ? (dy > 0 ? 1 : -1) : 0;
    for (byte f = 0; f < 8; f++) {
      if ((hx != 0 || hy != 0) && canvas.directionVectors[f * 2] == hx && canvas.directionVectors[f * 2 + 1] == hy) {
        facing = f;
      }
    }
  }

  /** Running frames 4..6; a kick's pose (1, 7, 9, 12, 14) shows for its first 3 frames. */
  private void runPose() {
    if (!kicking()) {
      pose = (byte) (4 + canvas.animCounter % 3);
    }
  }

  private void stand() {
    if (!kicking()) {
      pose = (byte) (role == 3 ? 11 : 0);
    }
  }

  private boolean kicking() {
    return dribbleCounter < 4 && (pose == 1 || pose == 7 || pose == 9 || pose == 12 || pose == 14);
  }

  /** v x mul / div, rounded to the nearest whole px. */
  private static int scale(int v, int mul, int div) {
    return (2 * v * mul + (v < 0 ? -div : div)) / (2 * div);
  }
}
