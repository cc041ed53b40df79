/*
 * Holds the world objects of a stage and is the base class for each of them. The static half loads
 * sprite sheets and stage files one step per call, so loading can be spread over frames. It builds
 * objects from numeric type codes, wires puzzle links between them by id, runs each frame's
 * update, and collects objects into depth-sorted front and back draw lists. Data flows loadStage →
 * readObject → createObjectFromStream → createObjectOfType, then register puts each object in
 * ObjectQueue; loadPuzzle then resolves ids through getObjectById. Each instance keeps its
 * position and hit box in 1/64-pixel units, plus health and activation state. Triggers raised in
 * one update pass are checked on the next.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameObject implements Game, Listener
{
    /**
     * loadSpriteStep fills fireEffectSheet, itemSheet, bombSheet, zakoSheet, shadowSheet and
     * shadowFrame, and releaseSheets clears them; releaseImages clears mainSheet, the effect,
     * flash, dot, arrow, coin and boss sheets and viewportA/viewportB.
     */
    public static Sprite fireEffectSheet = null;
    public static Sprite itemSheet = null;
    public static Sprite bombSheet = null;
    public static Sprite zakoSheet = null;
    public static Sprite mainSheet = null;
    public static Sprite shadowSheet = null;
    public static Viewport shadowFrame = null;
    public static Sprite effectSheet = null;
    public static Sprite effectSheet2 = null;
    public static Sprite flashSheet = null;
    public static Sprite dotSheet = null;
    public static Sprite arrowSheet = null;
    public static Sprite coinSheet = null;
    public static Sprite bossSprite = null;
    public static Viewport attackMark = null;
    public static Viewport viewportA = null;
    public static Viewport viewportB = null;

    private static Image warningImage;
    
    public static final int[][] animGroups = {
        { 0, 1, 2 }, { 4, 5, 6 }, { 8, 9, 10 }, { 12, 13, 15 },
        { 16, 17, 18 }, { 33, 34 }, { 35, 36, 37 }, { 38, 39, 40 }, { 41, 42, 43 }
    };
    /**
     * Objects created from stage records, in file order. getObjectById reads an object's objectId
     * as its index plus one here, so removing or reordering elements mid-stage would make ids
     * point at the wrong objects.
     */
    private static Vector activeObjects = new Vector();
    /**
     * Holds objects made by spawnObject while a stage is loading; they are appended to
     * activeObjects only after all file records are read, so they never shift the ids of file
     * objects.
     */
    private static Vector pendingObjects = new Vector();
    public static Vector removedObjects = new Vector();
    /**
     * Objects updated after the ObjectQueue pass each frame; updateObjects drops an element once
     * its isGone() reports true.
     */
    public static Vector frontObjects = new Vector();
    /**
     * Triggers checked during the current update pass. They are rebuilt from triggerList at the
     * end of each pass, so a trigger added with addTrigger takes effect one pass later.
     */
    public static Trigger[] triggers = new Trigger[0];
    public static Vector triggerList = new Vector();
    /**
     * Both draw lists are rebuilt every update pass by addToDrawList and kept in ascending
     * depth-key order, so later elements paint over earlier ones.
     */
    public static Vector drawFrontList = new Vector();
    public static Vector drawBackList = new Vector();
    /**
     * Set by createObjectOfType for type 0; the player is never put in activeObjects or
     * ObjectQueue and is reached through id 0.
     */
    public static Player player;
    public static AttackUnit boss;
    public static Overlay overlay;
    public static SoundPlayer sound;
    /**
     * -1 means the stage is running, a positive value counts down update passes after
     * startStageTimer, and 0 means the countdown has finished and the results are showing.
     */
    public static int stageTimer = -1;
    public static boolean paused = false;
    public static byte gameMode = 0;
    public static final byte[] scoreMultipliers = { 10, 15, 20 };
    public static boolean stageMode = false;
    /**
     * Current step of loadStage; initState is the step of loadSpriteStep. Both return to 0 once
     * their sequence completes, so the next load starts from the beginning.
     */
    private static byte loadState = 0;
    private static byte initState = 0;
    private static DataInputStream loadStream;
    private static int objectCount;
    private static int objectIndex;
    private static int bossCount = 0;
    /**
     * Read once when the class loads and refreshed in drawAll and drawFront, so methods that draw
     * before those (drawWarningMark, drawHitBox) use the last refreshed camera.
     */
    public static Camera cameraOffset = StageManager.getCamera();
    
    /**
     * Distances in pixels that drawWarningMark steps through one per call; the trailing -1 makes
     * every fifth call draw nothing.
     */
    private static int[] warningDistances = { 96, 90, 84, 78, -1 };
    private static byte warningIndex = 0;
    
    // Loads one resource per call (already loaded sheets are skipped).
    // Returns true on the call after the last step, then starts over.
    //
    //   step 0 fire_effect   step 1 item   step 2 bomb   step 3 zako_silyl
    //   step 5 shadow        step 6 sound
    
    public static boolean loadSpriteStep()
    {
        // State 4 matches no case and only advances, so a full cycle takes eight calls: seven
        // return false and the eighth, at state 7, resets and returns true.
        switch (initState)
        {
            case 0: if (fireEffectSheet == null) {
                fireEffectSheet = new Sprite("/a/fire_effect"); } break;
                
            case 1: if (itemSheet == null) {
                itemSheet = new Sprite("/a/item"); } break;
                
            case 2: if (bombSheet == null) {
                bombSheet = new Sprite("/a/bomb"); } break;
                
            case 3: if (zakoSheet == null) {
                zakoSheet = new Sprite("/a/zako_silyl"); } break;
                
            case 5: if (shadowSheet == null) {
                shadowSheet = new Sprite("/a/shadow");
                shadowFrame = shadowSheet.newHandleAt(0, false, 0); } break;
                
            // sound is taken from the menu's player instance here, and stopSounds and finishStage
            // use it afterwards.
            case 6: sound = MenuScreen.player; break;
            case 7: initState = 0; return true;
        }
        
        initState++;
        return false;
    }
    
    // ─── loadStage() ─────────────────────────────────────────────────────────────
    // Loads a stage one step per call.
    // Returns true on the call where all loading is complete.
    //
    // Sequence:
    //   loadState 0   loadSpriteStep() until it finishes
    //   loadState 1   ObjectQueue.setBounds(rows, cols)
    //   loadState 2   stageTimer=-1, paused=false, HUD visible
    //   loadState 3   open the resource as DataInputStream, clear pendingObjects
    //   loadState 4   read objectCount (short), reset objectIndex
    //   loadState 5   read up to 10 objects per call
    //   loadState 6   close stream → done
    
    public static boolean loadStage(String path)
    {
        // Stays true for single-call states so loadState advances; state 0 and state 5 set it
        // false while their work is unfinished, which repeats that state on the next call.
        boolean step = true;
        
        switch (loadState)
        {
            // loadSpriteStep returns false seven times, so loadStage stays in state 0 for those
            // calls and moves on only when the sprite cycle completes.
            case 0: step = loadSpriteStep(); break;
            
            case 1: ObjectQueue.setBounds(StageManager.rowCount, StageManager.colCount); break;
            
            case 2:
                stageTimer = -1;
                paused = false;
                HudRenderer.setVisible(true);
                break;
                
            case 3:
                // The path is resolved as a class resource, so it must be an absolute resource
                // path such as the "/a/..." form used for the sheets.
                InputStream is = "".getClass().getResourceAsStream(path);
                loadStream = new DataInputStream(is);
                
                if (loadStream == null) { return true; }
                
                // Clears spawns left from an earlier load so that only objects spawned while this
                // file is read get merged in state 5.
                pendingObjects.removeAllElements();
                break;
                
            case 4:
                // The record count is a signed 16-bit value read before any record; if the read
                // fails, objectCount keeps its old value.
                try { objectCount = loadStream.readShort(); }
                catch (IOException e) { e.printStackTrace(); }
                
                System.out.println("objectNum" + objectCount);
                System.out.println("---------------------------");
                objectIndex = 0;
                break;
                
            case 5:
                int spawned = 0;
                
                try
                {
                    // Spawn up to 10 objects per call
                    while (spawned < 10 && objectIndex < objectCount)
                    {
                        // readObject reads one record and adds the object to activeObjects, or
                        // sets player for type 0. Ten records per call keeps each frame's load
                        // work bounded; for example 25 records take three calls (10, 10, 5).
                        readObject(loadStream);
                        spawned++;
                        objectIndex++;
                        
                    }
                }
                catch (IOException e) { e.printStackTrace(); }
                
                // If still have objects to load, stay in state 5 next call
                if (objectIndex < objectCount) { step = false; }
                
                else
                {
                    // All objects loaded: merge pendingObjects into activeObjects
                    if (pendingObjects.size() > 0)
                    {
                        // Appending after the file records keeps their ids equal to their
                        // positions; spawned objects keep objectId 0 because spawnObject never
                        // assigns one.
                        for (int i = 0; i < pendingObjects.size(); i++)
                        {
                            activeObjects.addElement(pendingObjects.elementAt(i));
                        }
                        
                        pendingObjects.removeAllElements();
                    }
                }
                
                break;
                
            // Resets the state before returning so the next loadStage call starts a new load; true
            // is returned without the increment below.
            case 6: loadState = 0;
            
                if (loadStream != null)
                {
                    try { loadStream.close(); }
                    catch (IOException e) { e.printStackTrace(); }
                }
                
                return true;
        }
        
        if (step) loadState++;
        
        return false;
    }
    
// Reads one object record (type, x, y) and creates the object
    
    public static void readObject(DataInputStream input) throws IOException
    {
        // A record is one signed byte of type and two signed shorts of position, then any extra
        // fields the object's readState consumes.
        int type = input.readByte();
        // The stored coordinates are shifted by 15 pixels before conversion; for example a stored
        // x of 10 becomes 25 px and then 1600 in createObjectOfType's 1/64 units.
        int posX = input.readShort() + 15;
        int posY = input.readShort() + 15;
        
        createObjectFromStream(type, posX, posY, input);
    }
    
    public static GameObject createObjectFromStream(int type, int posX, int posY, DataInputStream input)
    {
        GameObject go = null;
        
        if ( (go = createObjectOfType(type, posX, posY)) != null)
        {
            // The id is the index the object is about to take in activeObjects plus one, matching
            // getObjectById. The player also gets a number here, but it is not added, so it is
            // reached only as id 0.
            go.objectId = activeObjects.size() + 1;
            
            // A failure while reading the object's own fields is printed and the object is still
            // kept, so a partly read object can end up in the stage.
            try { if (input != null) { go.readState(input); } }
            catch (Exception e) { e.printStackTrace(); }
            
            // Only non-player objects are listed and registered with ObjectQueue; the player is
            // updated directly by updateObjects.
            if (go != null && go != player)
            {
                activeObjects.addElement(go);
                go.register();
            }
            
            else if (go != null && go == player)
            {
            }
        }
        
        else
        {
            System.out.println("loadError of obj:" + type);
        }
        
        return go;
    }
    
    public static GameObject spawnObject(int type, int posX, int posY)
    {
        GameObject go = null;
        
        if ( (go = createObjectOfType(type, posX, posY)) != null)
        {
            if (go != player)
            {
                // Spawned objects go to pendingObjects and keep objectId 0, so getObjectById
                // cannot find them by id; registering with ObjectQueue still lets them take part
                // in the per-frame update.
                pendingObjects.addElement(go);
                go.register();
            }
        }
        
        else
        {
            System.out.println("loadError of obj:" + type);
        }
        
        return go;
    }
    
    public static void addFrontObject(GameObject go)
    {
        if (go != null) { frontObjects.addElement(go); }
    }
    
    /**
     * The index must be the element's current position in frontObjects; an out-of-range index
     * removes nothing, but the object is still killed.
     */
    public static void removeFrontObject(GameObject go, int index)
    {
        if (index >= 0 && index < frontObjects.size())
        {
            frontObjects.removeElementAt(index);
        }
        
        if (go != null) { go.kill(); }
    }
    
    public static void clearAll()
    {
        ObjectQueue.clear();
        removedObjects.removeAllElements();
        frontObjects.removeAllElements();
        drawFrontList.removeAllElements();
        drawBackList.removeAllElements();
        
        // Each listed object gets release() before the list is cleared; the player, boss and
        // overlay are released separately because they are not in activeObjects.
        for (int i = 0; i < activeObjects.size(); i++)
        {
            ( (GameObject) activeObjects.elementAt(i) ).release();
        }
        
        activeObjects.removeAllElements();
        
        if (player != null)
        {
            player.release();
            player = null;
        }
        
        if (boss != null)
        {
            boss.release();
            boss = null;
        }
        
        if (overlay != null)
        {
            overlay.release();
            overlay = null;
        }
        
        // Only the per-stage images are dropped here; the sheets from loadSpriteStep stay loaded
        // until releaseSheets runs.
        releaseImages();
    }
    
    public static void releaseImages()
    {
        mainSheet = null;
        effectSheet = null;
        effectSheet2 = null;
        flashSheet = null;
        dotSheet = null;
        viewportA = null;
        viewportB = null;
        arrowSheet = null;
        coinSheet = null;
        warningImage = null;
        Particles.release();
        bossSprite = null;
        BoffinNpc.releaseResources();
        SophieBust.releaseResources();
        Spark.releaseResources();
        Door.releaseResources();
        Spawner.reset();
        Boss.releaseSprites();
        Pickup.releaseResources();
        Overlay.releaseResources();
        CurienBust.releaseResources();
        Lever.releaseResources();
    }
    
    // Releases the sheets loaded by loadSpriteStep().
    
    public static void releaseSheets()
    {
        // Undoes loadSpriteStep; afterwards each sheet is null again, so the next loadSpriteStep
        // cycle reloads it.
        fireEffectSheet = null; itemSheet = null; bombSheet = null; zakoSheet = null;
        shadowSheet = null; shadowFrame = null; Particles.release();
        Drone.releaseResources();
        Player.releaseImages();
    }
    
    public static GameObject createObjectOfType(int type, int posX, int posY)
    {
        GameObject go = null;
        // Pixel positions become 1/64-pixel fixed point, the unit used by every x, y, hitWidth and
        // hitHeight in this class; for example 25 px becomes 1600.
        int worldX = posX << 6;
        int worldY = posY << 6;
        
        // Type codes 0–45 and 101–103 each build an object; any other code returns null, which
        // callers report as a load error.
        switch (type)
        {
            // Type 0 replaces the static player, so constructors below that take player receive
            // whichever player exists when their record is read, or null if none has been read
            // yet.
            case 0: player = new Player(worldX, worldY); go = player; break;
            
            // Walker and Chaser get the type code itself, which lets one class serve several
            // codes; the other classes get a separate byte variant.
            case 1: go = new Walker(type, worldX, worldY); break;
            case 2: go = new Walker(type, worldX, worldY); break;
            case 3: go = new Blob(worldX, worldY); break;
            case 4: go = new Shooter((byte) 0, worldX, worldY); break;
            case 5: go = new Crawler(worldX, worldY); break;
            case 6: go = new Walker(type, worldX, worldY); break;
            case 7: go = new Hopper(worldX, worldY); break;
            case 8: go = new Turret(worldX, worldY); break;
            case 9: go = new BossMonster(player, worldX, worldY); break;
            case 10: go = new Bouncer(worldX, worldY); break;
            case 11: go = new Dropper((byte) 0, worldX, worldY); break;
            case 12: go = new Dropper((byte) 1, worldX, worldY); break;
            case 13: go = new Chaser(type, worldX, worldY); break;
            case 14: go = new Boss(player, worldX, worldY); break;
            case 15: go = new Walker(type, worldX, worldY); break;
            case 16: go = new Rock(worldX, worldY); break;
            case 17: go = new Pickup(worldX, worldY); break;
            case 101: go = new Switcher((byte) 0, worldX, worldY); break;
            case 18: go = new Walker(type, worldX, worldY); break;
            case 19: go = new Shooter((byte) 1, worldX, worldY); break;
            case 20: go = new Pad(worldX, worldY); break;
            case 21: go = new SophieBust(worldX, worldY); break;
            case 22: go = new Overlay(worldX, worldY); break;
            case 23: go = new Fan(worldX, worldY); break;
            case 24: go = new Switcher((byte) 1, worldX, worldY); break;
            case 25: go = new Switcher((byte) 2, worldX, worldY); break;
            case 26: go = new CurienBust(worldX, worldY); break;
            case 27: go = new Lever(worldX, worldY); break;
            case 28: go = new Door((byte) 0, worldX, worldY); break;
            case 29: go = new Sentry(player, worldX, worldY); break;
            case 30: go = new Switcher((byte) 3, worldX, worldY); break;
            case 31: go = new Switcher((byte) 4, worldX, worldY); break;
            case 32: go = new Switcher((byte) 5, worldX, worldY); break;
            case 33: go = new Walker(type, worldX, worldY); break;
            case 34: go = new Gunner(player, worldX, worldY); break;
            case 35: go = new Door((byte) 4, worldX, worldY); break;
            case 36: go = new Shooter((byte) 2, worldX, worldY); break;
            case 37: go = new Shooter((byte) 3, worldX, worldY); break;
            case 38: go = new Mine(worldX, worldY); break;
            case 39: go = new Spark(worldX, worldY); break;
            case 40: go = new BoffinNpc(worldX, worldY); break;
            case 41: go = new Drone((byte) 0, null, worldX, worldY); break;
            case 42: go = new Dropper((byte) 2, worldX, worldY); break;
            case 43: go = new Wall(worldX, worldY); break;
            case 44: go = new Door((byte) 1, worldX, worldY); break;
            case 45: go = new Door((byte) 2, worldX, worldY); break;
            case 102: go = new Bomber(player, worldX, worldY); break;
            
            case 103: go = new Raider((byte) 1, player, worldX, worldY); break;
        }
        
        return go;
    }
    
    public static GameObject getObjectById(int id)
    {
        // Id 0 always means the player. Ids 1..N map to activeObjects index id-1, and anything
        // outside that range gives null.
        if (id == 0) { return player; }
        
        // objectIds 1..N index activeObjects
        if (id - 1 >= 0 && id - 1 < activeObjects.size()) { return (GameObject) activeObjects.elementAt(id - 1); }
        
        return null;
    }
    
    public static void loadPuzzle(String path)
    {
        InputStream is = "".getClass().getResourceAsStream(path);
        DataInputStream input = new DataInputStream(is);
        int puzzleCount = 0;
        
        try
        {
            // The puzzle file is one signed byte of entry count; each entry is a short target id,
            // a byte link count and that many short ids of linked objects.
            byte puzzleNum = input.readByte();
            System.out.println("puzzleNum:" + puzzleNum);
            
            for (int i = 0; i < puzzleNum; i++)
            {
                puzzleCount = i;
                short objectId = input.readShort();
                int count = input.readByte();
                int[] triggerIds = new int[count];
                
                for (int j = 0; j < count; j++)
                {
                    triggerIds[j] = input.readShort();
                }
                
                // An id that does not resolve gives null here, and the dereference below throws;
                // the catch then stops the remaining entries and prints the index of the failing
                // entry.
                GameObject target = getObjectById(objectId);
                target.linkedObjects = new GameObject[count];
                
                for (int k = 0; k < count; k++)
                {
                    if (i == 86) { System.out.println("beTriggerId:" + triggerIds[k]); }
                    
                    GameObject trigger = getObjectById(triggerIds[k]);
                    // A non-zero triggerType keeps the object passive in updateObject until
                    // activateLinks on the target attaches it.
                    trigger.triggerType = 1;  // 1 = linked from the puzzle file
                    target.linkedObjects[k] = trigger;
                }
            }
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("currentPuzzleId error == " + puzzleCount);
        }
        
        finally
        {
            try { input.close(); }
            catch (IOException e) { e.printStackTrace(); }
        }
    }
    
    public static void updateObjects()
    {
        if (player == null) { return; }
        
        // Once the stage timer is counting, normal updates stop; the countdown ends in
        // beginResults on the pass where it reaches 0, and later passes return early.
        if (stageTimer > 0)
        {
            stageTimer--;
            
            if (stageTimer == 0) { player.beginResults(); }
            
            return;
        }
        
        // stageTimer==0 after counting down: stop updating
        if (stageTimer == 0) { return; }
        
        // The player moves first and is then checked against triggers raised in the previous pass,
        // before any other object runs.
        player.updateLogic();
        
        for (int i = 0; i < triggers.length; i++)
        {
            triggers[i].check(player);
        }
        
        // The player's target is cleared each pass and rebuilt by considerTarget calls from
        // collidable objects in updateObject.
        player.clearTarget();
        
        // With the weapon panel open or the player ended, nothing else updates and the draw lists
        // and triggers stay as they were.
        if (!player.isWeaponPanelOpen() && !player.ended)
        {
            player.activateLinks();
            // The draw lists are emptied before any object runs so that each updateObject call can
            // insert itself afresh in depth order.
            clearDrawLists();
            player.addToDrawList();
            
            if (overlay != null) { overlay.begin(); }
            
            bossCount = 0;
            ObjectQueue.begin();
            
            for (GameObject go = ObjectQueue.next(); go != null; go = ObjectQueue.next())
            {
                // The boss is skipped in the queue and front passes and only counted, so it
                // updates once, after every other object.
                if (go == boss) { bossCount++; }
                
                else
                {
                    go.updateObject();
                    go.activateLinks();
                    
                    if (go.isGone()) { go.kill(); }
                }
            }
            
            for (int i = 0; i < frontObjects.size(); i++)
            {
                GameObject go = (GameObject) frontObjects.elementAt(i);
                
                if (go == boss) { bossCount++; }
                
                else
                {
                    go.updateObject();
                    go.activateLinks();
                    
                    if (go.isGone())
                    {
                        // Removing the element shifts later ones down by one, so the index is
                        // stepped back to avoid skipping the next object.
                        removeFrontObject(go, i);
                        i--;
                    }
                }
            }
            
            if (boss != null)
            {
                boss.updateObject();
                boss.activateLinks();
            }
            
            player.fire();
            player.updateCombo();
            // Triggers raised this pass become the set checked next pass and the collector is
            // emptied; for example a trigger added by an object during this loop is not seen by
            // anyone until the following updateObjects call.
            triggers = new Trigger[triggerList.size()];
            triggerList.copyInto(triggers);
            triggerList.removeAllElements();
            // Positions go from 1/64 units to pixels and then to 24-pixel cells; for example x =
            // 3072 is 48 px, which is cell 2.
            StageManager.sampleFog((player.x >> 6) / 24, (player.y >> 6) / 24);
            return;
        }
    }
    
// Updates only the given objects, then rebuilds the draw lists
    public static void updateList(Vector list)
    {
        // Emptied first so that only triggers raised by this list's objects make up the next
        // triggers array.
        triggerList.removeAllElements();
        
        for (int i = 0; i < list.size(); i++)
        {
            GameObject go = (GameObject) list.elementAt(i);
            // preUpdate runs without the player-moving check and the draw-list insertion that
            // updateObject does, so objects in the list always run updateLogic once they are
            // started.
            go.preUpdate();
            go.activateLinks();
        }
        
        triggers = new Trigger[triggerList.size()];
        triggerList.copyInto(triggers);
        triggerList.removeAllElements();
        // postUpdate rebuilds the draw lists for every queued and front object, not only for those
        // in the list.
        postUpdate();
    }
    
    public static void postUpdate()
    {
        clearDrawLists();
        
        // The player inserts itself first, and then each queued and front object whose dying or
        // needsRedraw flag is set follows through lateUpdate.
        player.addToDrawList();
        
        ObjectQueue.begin();
        
        for (GameObject go = ObjectQueue.next(); go != null; go = ObjectQueue.next())
        {
            go.lateUpdate();
        }
        
        for (int i = 0; i < frontObjects.size(); i++)
        {
            GameObject go = (GameObject) frontObjects.elementAt(i);
            go.lateUpdate();
        }
    }
    
    public static void addTrigger(int type, int x, int y, GameObject source)
    {
        if (triggerList == null) { return; }
        
        Trigger trigger = new Trigger(type, x, y, source);
        triggerList.addElement(trigger);
    }
    
// Draw-list collection
    
    public static void clearDrawLists()
    {
        drawFrontList.removeAllElements();
        drawBackList.removeAllElements();
    }
    
    // Inserts this object into its draw list, kept sorted by depth
    public final void addToDrawList()
    {
        // Removed objects that have gone past the widest margin are never drawn again.
        if (isGone()) { return; }
        
        // The object goes in only if it is not persistent, is within the on-screen margin, and is
        // either the player or has an owner; kill clears owner, which keeps a killed object out of
        // both lists.
        if (!persistent && isOnScreen() && (this == player || owner != null))
        {
            boolean inserted = false;
            Vector list = frontLayer ? drawFrontList : drawBackList;
            
            // Linear insertion sort: the object goes before the first element whose key is larger,
            // so equal keys keep arrival order and the list stays ascending.
            for (int i = 0; i < list.size(); i++)
            {
                if (isBehind((GameObject) list.elementAt(i)))
                {
                    list.insertElementAt(this, i);
                    inserted = true;
                    break;
                }
            }
            
            if (!inserted) { list.addElement(this); }
            
            return;
        }
    }
    
    public final boolean isBehind(GameObject other)
    {
        // The sort key is y plus 12 pixels per depth step, in 1/64 units; for example depth 1 at y
        // = 640 gives 640 + 768 = 1408, which sorts behind an object at y = 1500 with depth 0.
        if (y + (12 * depth << 6) < other.y + (12 * other.depth << 6)) { return true; }
        
        return false;
    }
    
    public static void drawFrontList(Graphics g)
    {
        for (int i = 0; i < drawFrontList.size(); i++)
        {
            ( (GameObject) drawFrontList.elementAt(i) ).drawSelf(g);
        }
    }
    
    public static void drawBackList(Graphics g)
    {
        for (int i = 0; i < drawBackList.size(); i++)
        {
            ( (GameObject) drawBackList.elementAt(i) ).drawSelf(g);
        }
    }
    
// Stage timing control
    
    public static boolean isStageTiming()
    {
        // True both while counting down and after the countdown ends; only the initial -1 gives
        // false.
        if (stageTimer >= 0) { return true; }
        
        return false;
    }
    
    public static boolean isStageReady()
    {
        // Ready only once the countdown has ended, the audio controller is idle and the player's
        // result display has finished.
        if (stageTimer == 0 && !AudioController.isBusy() && player.isResultDone()) {
            return true; }
            
        return false;
    }
    
    public static boolean isPaused()
    {
        return paused;
    }
    
    // True when the player is missing or marked removed.
    public static boolean isStageDone()
    {
        // A missing player counts as done, so callers stop the stage even if no player record was
        // loaded.
        if (player != null) { return player.removed; }
        
        return true;
    }
    
    public static void startStageTimer()
    {
        // While paused, nothing starts; the timer also cannot be restarted once it is at 0 or
        // counting.
        if (paused) { return; }
        
        if (stageTimer < 0)
        {
            // updateObjects counts this down once per pass, so the results begin 20 passes after
            // the call.
            stageTimer = 20;
            
            if (player != null)
            {
                player.resetCombo();
                // The combo is reset and the player released before the weapons are saved.
                player.release();
            }
            
            Player.saveWeapons();
        }
    }
    
    public static void setPaused()
    {
        paused = true;
    }
    
// Start stage timer if not yet started
    public static void ensureStarted()
    {
        if (stageTimer < 0)
        {
            startStageTimer();
            // commitAmmo runs whenever the timer had not started, even if startStageTimer returned
            // early because the game was paused.
            Player.commitAmmo();
        }
    }
    
    public static void drawAll(Graphics g)
    {
        // The camera is read again here because the static copy was captured when the class
        // loaded.
        cameraOffset = StageManager.getCamera();
        drawBackList(g);
        
        // The boss's attack is painted after all back-layer objects so it appears over them.
        if (boss != null) { boss.drawAttack(g); }
    }
    
    public static void drawFront(Graphics g)
    {
        cameraOffset = StageManager.getCamera();
        drawFrontList(g);
    }
    
    public static void drawStage(Graphics gr)
    {
        if (player != null) { player.drawStatus(gr); }
    }
    
    public static void drawHud(Graphics gr)
    {
        // The results screen is drawn only when the countdown has ended, the audio controller is
        // idle and the menu is not scrolling.
        if (stageTimer == 0 && !AudioController.isBusy() && !MenuScreen.isScrolling())
        {
            StageManager.drawPixels(gr);
            
            if (player != null) { player.drawResult(gr); }
            
            if (player.isResultDone())
            {
                gr.setColor(0xffffff);
                Draw.drawText(gr, "Việt hóa bởi Minh An", 120, 260, 17, 0x7ccbba, MenuScreen.fonts[1]);
            }
        }
    }
    
    public static void setGameMode(int m)
    {
        gameMode = (byte) m;
    }
    
    public static void stopSounds()
    {
        // sound is assigned in step 6 of loadSpriteStep, so this needs a completed sprite load
        // first.
        sound.stopAll(true);
    }
    
    public static void finishStage()
    {
        if (player != null)
        {
            // Coins are saved and the stage group's music started only when a player exists.
            Player.saveCoins();
            sound.playMusic(StageManager.getStageGroup(), true);
        }
    }
    
    public static void drawWarningMark(Graphics gr, int fromX, int fromY, int angle)
    {
        // The image is loaded on first use and kept until releaseImages clears it; if loading
        // fails, each later call tries again.
        if (warningImage == null)
        {
            try { warningImage = Image.createImage("/warning_mark.png"); }
            catch (IOException ex) { ex.printStackTrace(); }
        }
        
        if (warningImage == null) { return; }
        
        // Wraps the index before use so it stays inside the five distances.
        warningIndex %= warningDistances.length;
        
        if (warningDistances[warningIndex] >= 0)
        {
            // The mark sits at distance × 64 × Draw.cos(angle) / 100 from the start point in 1/64
            // units; for example distance 96 becomes 6144 before the trig factor. Successive calls
            // move it inward from 96 to 78 px.
            int px = fromX + (warningDistances[warningIndex] << 6) * Draw.cos(angle) / 100;
            int py = fromY + (warningDistances[warningIndex] << 6) * Draw.sin(angle) / 100;
            Draw.drawImage(gr, warningImage, (px >> 6) - cameraOffset.x, (py >> 6) - cameraOffset.y, 3);
        }
        
        // Advancing each call animates the mark; the fifth call hits -1 and draws nothing, which
        // gives a blink before the cycle repeats.
        warningIndex++;
    }
    
// Stage rank from the boss's remaining health (0 best, 2 worst)
    public static int getStageRank()
    {
        if (boss != null)
        {
            // Health is read in whole units of 64; for example the default 320 is 5, which gives
            // rank 1, and 9 or more units gives rank 0.
            if ( (boss.health >> 6) >= 9) { return 0; }
            
            if ( (boss.health >> 6) >= 5) { return 1; }
            
            return 2;
        }
        
        // With no boss the best rank is returned.
        return 0;
    }
    
    public int objectId;
    public int x;
    public int y;
    public Viewport owner;
    /**
     * Health is kept in 1/64 units too: 320 is 5 whole units, which is how getStageRank reads it.
     */
    public int health = 320;
    /**
     * The default hit box is 24 by 10 pixels in 1/64 units; setHitSize sets it from pixels.
     */
    public int hitWidth = 1536;
    public int hitHeight = 640;
    public boolean collidable = false;  // checked against triggers and the player while on screen
    public byte triggerType = 0;  // non-zero: stays passive until attached (loadPuzzle sets 1)
    public boolean dying = false;
    public boolean visible = false;
    public boolean activated = false;  // linked objects have been attached
    
    // attached to this object by activateLinks()
    public GameObject[] linkedObjects;
    public GameObject parent;
    public boolean removed = false;  // marked for removal
    /**
     * Each depth step pushes the draw-order key 12 pixels further down; see isBehind.
     */
    public int depth = 0;
    public boolean needsRedraw = false;  // drawn even while removed or not yet attached
    /**
     * Chooses which draw list addToDrawList inserts into; persistent objects are never inserted.
     */
    public boolean frontLayer = false;
    public boolean persistent = false;
    
    public GameObject(int patX, int patY)
    {
        x = patX;
        y = patY;
    }
    
    public final void register()
    {
        // Adds the object to the shared per-frame update queue; both stage loading and spawnObject
        // call it for every non-player object.
        ObjectQueue.add(this);
    }
    
    /**
     * Subclasses read their extra stage-record fields here; they must consume exactly their own
     * bytes, because the next record is read from the same stream.
     */
    public void readState(DataInputStream input) throws IOException
    { }
    
    public final void setHitSize(int w, int h)
    {
        // Pixels to 1/64 units; for example 24 by 10 gives the defaults 1536 by 640.
        hitWidth = w << 6;
        hitHeight = h << 6;
    }
    
    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    public final int distanceSquared(GameObject other)
    {
        // A null partner gives 0, the same value as an object at the same spot.
        if (other == null) { return 0; }
        
        // The shift applies to the difference, so the result is in squared pixels; for example dx
        // = 640 units is 10 px and adds 100.
        int dx = x - other.x >> 6;
        int dy = y - other.y >> 6;
        return dx * dx + dy * dy;
    }
    
    public final boolean overlaps(GameObject other)
    {
        if (other == null) { return false; }
        
        // Boxes are centred on x and y; edges are compared with >= and <=, so boxes that only
        // touch count as overlapping.
        int myLeft = x - (hitWidth >> 1);
        int myTop = y - (hitHeight >> 1);
        int otherLeft = other.x - (other.hitWidth >> 1);
        int otherTop = other.y - (other.hitHeight >> 1);
        
        if (myTop + hitHeight >= otherTop && myTop <= otherTop + other.hitHeight)
        {
            if (myLeft + hitWidth >= otherLeft && myLeft <= otherLeft + other.hitWidth) { return true; }
            
            return false;
        }
        
        return false;
    }
    
    public final void updateObject()
    {
        if (!dying)
        {
            // Until attached, an object with a triggerType only draws, and only if needsRedraw is
            // set; it runs no logic and no trigger checks.
            if (triggerType != 0) {
                // passive object: only drawn
                if (needsRedraw) addToDrawList();
                return;
            }
            
            // attachTo(null) sets dying, which here marks the object as started; the first time it
            // comes within the on-screen margin, it starts with no parent.
            if (isOnScreen()) { attachTo(null); }
        }
        
        // Only collidable, not-removed objects inside the on-screen margin are tested against the
        // current triggers.
        if (!removed && collidable && isOnScreen())
        {
            for (int i = 0; i < triggers.length; i++)
            {
                triggers[i].check(this);
            }
        }
        
        // A removed object stops all logic but stays drawn if it is started or needs redrawing,
        // until isGone lets updateObjects kill it.
        if (removed)
        {
            if (dying || needsRedraw) { addToDrawList(); }
            
            return;
        }
        
        // While the player is moving, other objects freeze: they are drawn but their logic does
        // not run.
        if (player.isMoving()) { addToDrawList(); }
        
        else
        {
            updateLogic();
            
            // Collidable objects that pass isBelowGround are offered to the player as candidate
            // targets, after clearTarget emptied the previous choice.
            if (collidable && isBelowGround()) { player.considerTarget(this); }
            
            addToDrawList();
        }
    }
    
    public final void lateUpdate()
    {
        // Used after updateList: only started or redraw-flagged objects go back into the draw
        // lists.
        if (dying || needsRedraw) { addToDrawList(); }
    }
    
    public final void preUpdate()
    {
        if (removed) { return; }
        
        if (!dying)
        {
            // Passive objects wait for linking and off-screen objects wait to come into view; in
            // both cases they stay unstarted and run nothing.
            if (triggerType != 0) { return; }
            
            if (!isOnScreen()) { return; }
            
            attachTo(null);
        }
        
        if (!removed && collidable && isOnScreen())
        {
            for (int i = 0; i < triggers.length; i++)
            {
                triggers[i].check(this);
            }
        }
        
        // Unlike updateObject, logic runs here regardless of whether the player is moving.
        updateLogic();
    }
    
    public final void drawSelf(Graphics g)
    {
        // Objects that are neither started nor flagged for redraw paint nothing even if they are
        // in a draw list.
        if (!dying && !needsRedraw) { return; }
        
        if (this == player || owner != null) { paintSelf(g); }
    }
    
    public final void drawHitBox(Graphics g)
    {
        g.setColor(0xff0000);
        // Converts the centred hit box from 1/64 units to screen pixels relative to the camera.
        Draw.drawRect(g, (x - (hitWidth >> 1) >> 6) - cameraOffset.x, (y - (hitHeight >> 1) >> 6) - cameraOffset.y, hitWidth >> 6, hitHeight >> 6);
    }
    
    public final void placeAtEdge(int edge, int offset)
    {
        // The edge is the given base plus a random 0..offset-1, wrapped to four sides: 0 top, 1
        // right, 2 bottom, 3 left. A negative sum leaves a negative remainder that matches no
        // case, so the position is left unchanged.
        switch ( (edge + Game.random.nextInt(offset)) % 4)
        {
        case 0:
            // The random pixel is added to the camera before the shift, so x is a screen column
            // converted to world 1/64 units; the half-height then moves the object just above the
            // top edge of a 240×320 view.
            x = Game.random.nextInt(240) + cameraOffset.x << 6;
            y = cameraOffset.y << 6;
            y -= hitHeight >> 1;
            return;
        case 1:
            x = 240 + cameraOffset.x << 6;
            y = Game.random.nextInt(320) + cameraOffset.y << 6;
            x += hitWidth >> 1;
            return;
        case 2:
            x = Game.random.nextInt(240) + cameraOffset.x << 6;
            y = 320 + cameraOffset.y << 6;
            y += hitHeight >> 1;
            return;
        case 3:
            x = cameraOffset.x << 6;
            y = Game.random.nextInt(320) + cameraOffset.y << 6;
            x -= hitWidth >> 1;
            break;
        }
    }
    
    public final void spawnRandomAngle(int centerX, int centerY, int range)
    {
        placeOnCircle(Game.random.nextInt(360), centerX, centerY, range);
    }
    
    public final void placeOnCircle(int angle, int centerX, int centerY, int radius)
    {
        // The radius is in pixels and the trig value is divided by 100 before the shift to 1/64
        // units.
        x = centerX + (radius * Draw.cos(angle) / 100 << 6);
        y = centerY + (radius * Draw.sin(angle) / 100 << 6);
    }
    
// Maps an angle in degrees to one of 8 directions (0..7)
    public static byte angleToDirection(int degrees)
    {
        int result = 0;
        // Adding 360 first makes inputs from -360 upward give a non-negative remainder.
        degrees += 360;
        
        // Each direction covers a 45° sector centred on a multiple of 45: 0° and angles up to 22°
        // or above 337° give 6, 90° gives 4, 180° gives 2 and 270° gives 0. For example 100° falls
        // in (67, 112] and gives 4.
        if ( (result = degrees % 360) > 22)
        {
        
            if (result <= 67) { result = 5; }
                
            else if (result <= 112) { result = 4; }
                
            else if (result <= 157) { result = 3; }
                
            else if (result <= 202) { result = 2; }
                
            else if (result <= 247) { result = 1; }
                
            else if (result <= 292) { result = 0; }
                
            else if (result <= 337) { result = 7; }
            
            else { result = 6; }
        }
        
        else { result = 6; }
            
        return (byte) result;
    }
    
// Only changes direction when angle leaves the current range by more than 2 degrees
    public final byte turnToward(int degrees, byte current)
    {
        int result = 0;
        degrees += 360;
        int normalized = degrees % 360;
        
        // prevDir is the sector index k of the current direction (direction = 6 − k mod 8), whose
        // span is (22 + 45(k−1), 22 + 45k]; nextDir is k−1.
        int prevDir = (6 - current + 8) % 8;
        int nextDir = (6 - current - 1 + 8) % 8;
        
        // When k is 0 the span wraps through 0°, so the widened test becomes angle ≤ 24 or angle >
        // 335 instead of a single range.
        if (prevDir > nextDir)
        {
            if (normalized <= 22 + 45 * prevDir + 2 && normalized > 22 + 45 * nextDir - 2) { return current; }  // hysteresis
        }
        
        else if (normalized <= 22 + 45 * prevDir + 2 || normalized > 22 + 45 * nextDir - 2) { return current; }
        
        // Outside the span widened by 2° each side, the plain sector result is used; for example
        // with current 4 the span is (65, 114], so 113° keeps 4 and 115° gives 3.
        return angleToDirection(normalized);
    }
    
    public boolean isFlag()
    { return false; }
    
    public int getPriority()
    { return 0; }
    
    public boolean ignoresWalls()
    { return false; }
    
    // a hit from the player: takeDamage, and a kill counts for the combo
    public void hit(int damage, GameObject source)
    {
        // A hit on an already removed object is ignored, so onKill fires at most once per object.
        if (removed) { return; }
        
        takeDamage(damage);
        
        // Only the hit that pushed health to zero or below reports the kill to the player.
        if (removed) { player.onKill(this); }
    }
    
    public void takeDamage(int damage)
    {
        // Reaching exactly 0 also removes the object, and onDeath runs at most once because later
        // hits stop at the removed check in hit.
        if ( (health -= damage) <= 0) { removed = true; onDeath(); }
    }
    
    public void onNotify(int eventId, GameObject source)
    { }
    
    public void onChildEvent(int eventId, GameObject source)
    {
        // Child events are forwarded unchanged, so a subclass overriding only onNotify also
        // receives them.
        onNotify(eventId, source);
    }
    
    public void onAttached(GameObject to)
    { }
    
    public int getState()
    { return 0; }
    
    public final void attachTo(GameObject to)
    {
        // Sets the started flag that updateObject, preUpdate, lateUpdate and drawSelf check; a
        // null parent starts the object without calling onAttached.
        dying = true;
        parent = to;
        
        if (to != null) { onAttached(to); }
    }
    
    public final boolean isOnScreen()
    {
        // The three visibility tests differ only in margin: 30 for on screen, and beyond 50 or
        // beyond 250 for the far tests, so an object can be neither on screen nor far.
        if (StageManager.overlapsView(x >> 6, y >> 6, hitWidth >> 6, hitHeight >> 6, 30)) { return true; }
        
        return false;
    }
    
    public final boolean isFarFromScreen()
    {
        if (!StageManager.overlapsView(x >> 6, y >> 6, hitWidth >> 6, hitHeight >> 6, 50)) { return true; }
        
        return false;
    }
    
    public final boolean isVeryFarFromScreen()
    {
        if (!StageManager.overlapsView(x >> 6, y >> 6, hitWidth >> 6, hitHeight >> 6, 250)) { return true; }
        
        return false;
    }
    
    public final boolean isBelowGround()
    {
        // Uses getWorldY rather than y, so subclasses that override getWorldY change this test.
        if (StageManager.isInView(x >> 6, getWorldY() >> 6, -8)) { return true; }
        
        return false;
    }
    
    public final boolean shouldActivate()
    {
        // Activation happens once, and only after visible has been set.
        if (activated) { return false; }
        
        return visible;
    }
    
    public final void activateLinks()
    {
        if (!shouldActivate()) { return; }
        
        // The flag is set before linking even when there are no linked objects, so a later
        // linkedObjects array would never be attached.
        activated = true;
        
        if (linkedObjects != null)
        {
            for (int i = 0; i < linkedObjects.length; i++)
            {
                // Each allowed link becomes started with this object as parent, which lifts the
                // passive state set by loadPuzzle.
                if (canLink(linkedObjects[i])) { linkedObjects[i].attachTo(this); }
            }
        }
    }
    
    /** Override to prevent attachment of some linked objects */
    public boolean canLink(GameObject child)
    { return true; }
    
    public final boolean isInStageArea()
    {
        // Converts to 24-pixel cells, the same grid updateObjects passes to sampleFog.
        return StageManager.isFogHidden((x >> 6) / 24, (y >> 6) / 24);
    }
    
    public abstract void updateLogic();
    
    public abstract void paintSelf(Graphics g);
    
    public boolean isCulled()
    {
        return StageManager.isHazardTile((x >> 6) / 24, (y >> 6) / 24);
    }
    
    public GameObject markDying()
    {
        dying = true;
        return this;
    }
    
    public final void kill()
    {
        // Clearing owner keeps the object out of the draw lists and stops it painting, because
        // both need an owner unless the object is the player.
        owner = null;
        release();
    }
    
    public boolean isGone()
    {
        // A removed object is kept until it passes the 250 margin, so its last frames can still be
        // drawn near the screen.
        if (removed && isVeryFarFromScreen()) { return true; }
        
        return false;
    }
    
    public void release()
    { }
    
    public int getWorldY()
    { return y; }
    
    public int getTileX()
    { return x >> 6; }
    
    public int getTileY()
    { return y >> 6; }
    
    public void onMessage(String msg, int extra)
    { }
    
    public void onEvent(byte group, byte slot)
    { }
    
    public void jumpToPath(byte group, byte slot)
    { onEvent(group, slot); }
    
    public boolean isBlocking()
    { return false; }
    
    public void moveToPath(byte group, byte slot)
    { }
    
    public boolean isSolid()
    { return false; }
    
    public void onTouch(GameObject player)
    { }
    
    public void onHit()
    { }
    
    public void onDeath()
    { }
    
    public void onReset()
    { }
    
    public int drawLayer(Graphics g, int layerInfo)
    { return 0; }
    
    public void onEvent(int eventId, GameObject source)
    { }
    
    public boolean isActive()
    { return false; }
    
    public final void drawFrame(Graphics g, Viewport vp, int frame, boolean flip, int anchor)
    { drawFrame(g, vp, frame, flip, anchor, 0); }
    
    public final void drawFrame(Graphics g, Viewport vp)
    { drawFrame(g, vp, 0); }
    
    public final void drawFrame(Graphics g, Viewport vp, int frame, boolean flip, int anchor, int worldY)
    { drawFrameAt(g, vp, frame, x, y, flip, anchor, worldY); }
    
    public final void drawFrame(Graphics g, Viewport vp, int frame)
    { drawFrameOffset(g, vp, x, y, frame); }
    
    public static void drawFrameAt(Graphics g, Viewport vp, int frame, int worldX, int worldY, boolean flip, int anchor, int y1)
    {
        // World 1/64 positions are scaled through Draw.scale, shifted to pixels, then offset by
        // the scaled camera; y1 is a pixel offset added to the y position before scaling.
        vp.drawWithLoop(g, frame, (Draw.scale(worldX) >> 6) - Draw.scale(cameraOffset.x), (Draw.scale(worldY + (y1 << 6)) >> 6) - Draw.scale(cameraOffset.y), flip, anchor);
    }
    
    public static void drawFrameOffset(Graphics g, Viewport vp, int frame, int worldX, int worldY)
    {
        // Here the first int gives the x position and the y is the second int plus the third as
        // pixels, with no frame index passed to vp.draw; drawFrame(g, vp, frame) passes x, y,
        // frame in that order, so its third argument acts as a pixel offset added to y.
        vp.draw(g, (Draw.scale(frame) >> 6) - Draw.scale(cameraOffset.x), (Draw.scale(worldX + (worldY << 6)) >> 6) - Draw.scale(cameraOffset.y));
    }
}
