/*
 * Builds a scrolling credits roll as one packed table made of stacked section tables, then moves
 * that table up the stage frame by frame. The constructor fills each section through endSection,
 * which appends the section just filled to this table and returns a fresh empty one, so a section
 * is attached only when the next one begins. After construction, initStuff must install the
 * scroller on the stage and can hook the pause event. From then on act advances the scroll value
 * unless the game is paused or the user is dragging, clamps it between a bottom limit and a
 * ratcheting upper limit, and places the table's top edge at the negated scroll value.
 */
package com.aa.gbjam5.ui;

import com.aa.gbjam5.GBJamGame;
import com.aa.gbjam5.dal.L;
import com.aa.gbjam5.logic.GBManager;
import com.aa.gbjam5.logic.util.DelegateListener;
import com.aa.gbjam5.ui.element.AnimationImage;
import com.aa.gbjam5.ui.generic.localisation.GBTable;
import com.aa.tonigdx.dal.AnimationsLoader;
import com.aa.tonigdx.dal.TextureManager;
import com.aa.tonigdx.logic.animation.AnimationSheet;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Receives Boolean pause events; each event's value is copied into gamePaused, which stops
 * auto-scrolling, the scroller's own update and dragging until a false event arrives.
 */
public class CreditsTable extends GBTable implements DelegateListener<Boolean> {
    // Upper clamp for the scroll position; follows the scroll position down to -maxMinScroll
    public float minScroll = 0f;
    /**
     * While the scroll value is above -maxMinScroll, the upper clamp equals the current value, so
     * the roll cannot be dragged back toward the start at all. Once the value drops below -160,
     * the clamp stays at -160, and the roll can then be dragged back up to that point but no
     * further.
     */
    public float maxMinScroll = 160;

    /**
     * Its scrollVector.y is the single scroll value: drags and flings change it, act clamps it,
     * and updatePosition puts the table's top edge at its negation. initStuff registers it on the
     * stage.
     */
    public SaveSelectScreen.CustomScroller customScroller;
    /**
     * Added to the scroll value per second of delta while neither paused nor dragging. It is
     * negative so the value falls and the table rises; at 60 frames per second each frame moves it
     * by about 0.0083.
     */
    public float autoScroll = -0.5f;
    /**
     * Top padding used by the three-argument endSection. It pads the section being closed, not the
     * one about to be filled.
     */
    public float defaultSectionPadding = 12f;

    /**
     * Holds the bottom-left corner after pack and the top-centred placement at (120, 0). For
     * example, a table 200 wide and 3000 high gives (20, -3000).
     */
    public final Vector2 initialPosition = new Vector2();

    // Game events
    public boolean gamePaused;
    /**
     * Set only when initStuff receives a non-null manager; with null, nothing in this class ever
     * changes gamePaused.
     */
    public GBManager gbManager;

    public CreditsTable(AbstractScreen screen) {
        super(screen);

        Table logoHolder = new Table(GBJamGame.skin);
        // The emblem is added with addActor, which bypasses cell layout, so the holder gets no
        // preferred size from it; the fixed size on both the holder and its cell reserves the
        // space.
        logoHolder.setSize(143f, 133f);
        logoHolder.addActor(AnimationImage.create("logo_emblem"));
        this.add(logoHolder).size(143f, 133f).space(50f).align(Align.center).row();

        // ##### Design & programming #####

        GBTable intermediate = endSection(screen, createIntermediateTable(screen), this);
        // Role headings use space 0 so they stack tightly; the name row after them keeps the
        // table's default spacing.
        intermediate.addL("credits.design", "credits-heading").space(0f).row();
        intermediate.addL("credits.programming", "credits-heading").space(0f).row();
        intermediate.addL("credits.animation", "credits-heading").space(0f).row();
        intermediate.addL("credits.sfx.additional", "credits-heading").space(0f).row();
        intermediate.addL("credits.writing.additional", "credits-heading").space(0f).row();
        intermediate.add("Alden Marsh", "credits-text").row();

        // ##### Music #####

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.music", "credits-heading").space(0f).row();
        intermediate.addL("credits.sfx.additional", "credits-heading").space(0f).row();
        intermediate.add("Bram Okoro", "credits-text").row();

        // ##### Additional art

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.art.additional", "credits-heading").space(0f).row();
        intermediate.addL("credits.animation.boss", "credits-heading").space(0f).row();
        // A 1-unit space keeps name rows close together while still separating them from the
        // heading rows, which have no spacing.
        intermediate.add("Cora Vance (artist-one.example)", "credits-text").space(1f).row();

        // ##### Additional art & environment ######

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.art.additional", "credits-heading").space(0f).row();
        intermediate.addL("credits.animation.boss", "credits-heading").space(0f).row();
        intermediate.addL("credits.art.environment", "credits-heading").space(0f).row();
        intermediate.add("Pixelwren (artist-two.example)", "credits-text").space(1f).row();

        // ##### Boss animation

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.animation.boss", "credits-heading").space(0f).row();
        intermediate.add("Dario Fenn (@sample_handle_a)", "credits-text").space(1f).row();
        intermediate.add("Elias Brook (@sample_handle_b)", "credits-text").space(1f).row();

        // ##### Environment art ######

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.art.environment", "credits-heading").space(0f).row();
        intermediate.add("Tilecraft (@sample_handle_c)", "credits-text").space(1f).row();

        // ##### SFX ######

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.sfx", "credits-heading").space(0f).row();
        intermediate.add("Felix Arden", "credits-text").space(1f).row();

        // ##### Additional SFX

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.sfx.additional", "credits-heading").space(0f).row();
        intermediate.add("Gideon Holt", "credits-text").space(1f).row();

        // ##### Writing

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.writing", "credits-heading").space(0f).row();
        intermediate.add("Hector \"Hex\" Lindqvist", "credits-text").space(1f).row();

        // ##### Color mentoring

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.color.mentoring", "credits-heading").space(0f).row();
        intermediate.add("Ivo T. Marren", "credits-text").space(1f).row();

        // ##### Design consultation

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.design.consultation", "credits-heading").space(0f).row();
        intermediate.add("quillfox", "credits-text").space(1f).row();
        intermediate.add("Nell", "credits-text").space(1f).row();

        // ##### Fonts

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.fonts", "credits-heading").space(0f).row();
        intermediate.add("Sins Gold", "credits-font-sins").space(1f).row();
        intermediate.add("Nope", "credits-font-nope").space(1f).row();
        intermediate.add("Jorah Pell", "credits-text").space(1f).row();
        // The extra top padding separates each font name from the author line of the font listed
        // before it.
        intermediate.add("Upheaval Pro", "credits-font-upheaval").padTop(6f).space(1f).row();
        intermediate.add("Kasimir Dunn", "credits-text").space(1f).row();
        intermediate.add("LanaPixel", "credits-font-lana").padTop(6f).space(1f).row();
        intermediate.add("fernglyph", "credits-text").space(1f).row();
        intermediate.add("Silver", "credits-font-silver").padTop(6f).space(1f).row();
        intermediate.add("Sample Type Studio, Lionel Voss", "credits-text").space(1f).row();

        // ##### Logo

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.logo.design", "credits-heading").space(0f).row();
        intermediate.add("Matteo Rinn", "credits-text").space(1f).row();
        intermediate.add("Nadia Quell", "credits-text").space(1f).row();
        intermediate.add("Oren Lask", "credits-text").space(1f).row();

        // ##### Publisher

        intermediate = endSection(screen, intermediate, this);
        intermediate.add("--- Example Publishing ---", "credits-large-heading").row();
        // space sets all four sides to 2, and the following spaceTop raises only the top to 4, so
        // the calls must stay in this order.
        intermediate.addL("credits.brand_manager", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Quentin Sorel", "credits-text").space(1f).row();
        intermediate.addL("credits.associate_product_manager", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Gerard Mondel", "credits-text").space(1f).row();
        intermediate.addL("credits.console_release_manager", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Sylvain Corbet", "credits-text").space(1f).row();
        intermediate.addL("credits.associate_producer", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Thibault Renaud", "credits-text").space(1f).row();
        intermediate.addL("credits.communication_officer", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Ursula Faye", "credits-text").space(1f).row();
        intermediate.addL("credits.senior_product_manager_mobile", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Victor Lamarre", "credits-text").space(1f).row();
        intermediate.addL("credits.associate_producer_mobile", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Willem Ostra", "credits-text").space(1f).row();
        intermediate.addL("credits.associate_product_manager_mobile", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Xavier Delorme-Fontaine", "credits-text").space(1f).row();
        intermediate.add("------", "credits-large-heading").space(1f).row();

        // ##### Localization

        intermediate = endSection(screen, intermediate, this, 18f);
        // translation receives many languages here, so the heading breaks onto a second line
        // before the list of language names.
        Label l = new Label(translation("de", "fr", "it", "es", "pl", "pt-br", "ru", "jp", "kr", "zh-hans", "zh-hant"), GBJamGame.skin, "credits-heading-alt");
        l.setWrap(true);
        l.setAlignment(Align.center);
        // Wrapping needs a fixed width, so the cell's 180-unit width is what makes the long list
        // of language names break onto several centred lines.
        intermediate.add(l).space(0f).width(180f).row();
        intermediate.add("--- Example Localization ---", "credits-large-heading").row();
        intermediate.addL("credits.founder.ceo", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Yaroslav Benko", "credits-text").space(1f).row();
        intermediate.addL("credits.president.vice", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Zuzanna Orlik-Benko", "credits-text").space(1f).row();
        intermediate.addL("credits.operations.head", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Adrian Wolnik", "credits-text-alt").space(1f).row();
        intermediate.addL("credits.operations.head.deputy", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Burak Demirel", "credits-text").space(1f).row();
        intermediate.addL("credits.project.manager", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Vera Kostina", "credits-text").space(1f).row();
        intermediate.addL("credits.localization.head", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Tomasz Gruber", "credits-text").space(1f).row();
        intermediate.addL("credits.localization.head.deputy", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Agata Wrona", "credits-text").space(1f).row();
        intermediate.addL("credits.localization.core", "credits-heading").space(2f).spaceTop(4f).row();
        intermediate.add("Lucia Monte Reyes", "credits-text").space(1f).row();
        intermediate.add("Bastien Morel", "credits-text").space(1f).row();
        intermediate.add("Caio Ramos Duarte", "credits-text").space(1f).row();
        intermediate.add("Dmitri Arkov", "credits-text").space(1f).row();
        intermediate.add("Wei Tanhan", "credits-text").space(1f).row();
        intermediate.add("Greta Holm", "credits-text").space(1f).row();
        intermediate.add("Thiago Costa Lima Neto", "credits-text").space(1f).row();
        intermediate.add("Maelle Kerbrat", "credits-text").space(1f).row();
        intermediate.add("Paolo Bernini", "credits-text").space(1f).row();
        intermediate.add("Olga Vetrova", "credits-text").space(1f).row();
        intermediate.add("Wojciech Zielny", "credits-text").space(1f).row();
        intermediate.add("Yumi Harada", "credits-text").space(1f).row();
        intermediate.add("Elena Ortiz Navarro-Blanco", "credits-text").space(1f).row();
        intermediate.add("Chiara Roventi", "credits-text").space(1f).row();
        intermediate.add("Kang Minjae", "credits-text").space(1f).row();
        intermediate.add("Kenji Morita", "credits-text").space(1f).row();
        intermediate.add("Li Huan", "credits-text").space(1f).row();

        intermediate.add("------", "credits-large-heading").space(1f).row();

        // ##### Turkish Translation

        intermediate = endSection(screen, intermediate, this, 18f);
        // A single language adds no line break, so the heading and the language name stay on one
        // line.
        intermediate.add(translation("tr"), "credits-heading").space(0f).row();
        intermediate.add("Emre Kaplan", "credits-text-alt").space(1f).row();
        intermediate.add("Serkan Aydin", "credits-text").space(1f).row();

        // ##### Testers

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.testers", "credits-heading").space(0f).row();
        intermediate.add("Konrad Vell", "credits-text").space(1f).row();
        intermediate.add("Lorenz Haas", "credits-text").space(1f).row();
        intermediate.add("Moritz Eder", "credits-text").space(1f).row();
        intermediate.add("Niklas Pohl", "credits-text").space(1f).row();
        intermediate.add("Wisp", "credits-text").space(1f).row();
        intermediate.add("PlayerOne_Sample", "credits-text").space(1f).row();
        intermediate.add("zel", "credits-text").space(1f).row();
        intermediate.add("sampletester", "credits-text").space(1f).row();
        intermediate.add("quietloop", "credits-text").space(1f).row();
        intermediate.add("Buddywick", "credits-text").space(1f).row();
        intermediate.add("Tess Marlow", "credits-text").space(1f).row();
        intermediate.add("Hexlight", "credits-text").space(1f).row();
        intermediate.add("mintgrove", "credits-text").space(1f).row();
        intermediate.add("Calvin Rusk", "credits-text").space(1f).row();

        // ##### Very special thanks

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.special.thanks.very", "credits-heading").space(0f).row();
        intermediate.add("Konrad Vell", "credits-text").space(1f).row();
        intermediate.add("Samuel Ortega Ruiz", "credits-text").space(1f).row();
        intermediate.add("Tobias Reiner", "credits-text").space(1f).row();
        intermediate.add("Darius Valaitis", "credits-text").space(1f).row();
        intermediate.add("Dragan Ilic", "credits-text").space(1f).row();
        intermediate.add("Goran Ilic", "credits-text").space(1f).row();
        intermediate.add("Lorenz Haas", "credits-text").space(1f).row();
        intermediate.add("Moritz Eder", "credits-text").space(1f).row();
        intermediate.add("Nadia Quell", "credits-text").space(1f).row();
        intermediate.add("Otto Brenner", "credits-text").space(1f).row();
        intermediate.add("Anselm Kogler", "credits-text").space(1f).row();
        intermediate.add("Ferdinand Mair", "credits-text").space(1f).row();
        intermediate.add("Gernot Ploner", "credits-text").space(1f).row();
        intermediate.add("Quirin Stadler", "credits-text").space(1f).row();
        intermediate.add("Theresa Wallner", "credits-text").space(1f).row();
        intermediate.add("Morgan Hale", "credits-text").space(1f).row();
        intermediate.add("Karim Haddad", "credits-text").space(1f).row();
        intermediate.add("Niklas Pohl", "credits-text").space(1f).row();
        intermediate.add("Eino Lahti", "credits-text").space(1f).row();
        intermediate.add("Gaspard Du Pont", "credits-text").space(1f).row();
        intermediate.addL("credits.special.thanks.families", "credits-text-translated").space(1f).row();


        // ##### Special thanks (Internet)

        intermediate = endSection(screen, intermediate, this);
        intermediate.addL("credits.special.thanks", "\n(Internet)", "credits-heading", Align.center).space(0f).row();
        intermediate.add("velvetmoth", "credits-text").space(1f).row();
        intermediate.add("SkyrunnerZ", "credits-text").space(1f).row();
        intermediate.add("OrbitQ", "credits-text").space(1f).row();
        intermediate.add("badgerthings", "credits-text").space(1f).row();
        intermediate.add("Hexlight", "credits-text").space(1f).row();
        intermediate.add("PlayerOne_Sample", "credits-text").space(1f).row();
        intermediate.add("newt/elk/crumb", "credits-text").space(1f).row();
        intermediate.add("sample_user_k", "credits-text").space(1f).row();
        intermediate.add("zel", "credits-text").space(1f).row();
        intermediate.add("Tess Marlow", "credits-text").space(1f).row();
        intermediate.add("QX7", "credits-text").space(1f).row();
        intermediate.add("fern_t", "credits-text").space(1f).row();
        intermediate.add("Lumina", "credits-text").space(1f).row();
        intermediate.add("tov", "credits-text").space(1f).row();
        intermediate.add("rennn", "credits-text").space(1f).row();
        intermediate.add("mintgrove", "credits-text").space(1f).row();
        intermediate.add("Ryo", "credits-text").space(1f).row();
        intermediate.add("LadyTeapot", "credits-text").space(1f).row();
        intermediate.add("Wisp", "credits-text").space(1f).row();
        intermediate.add("pnorth", "credits-text").space(1f).row();
        intermediate.add("sampletester", "credits-text").space(1f).row();
        intermediate.add("quietloop", "credits-text").space(1f).row();
        intermediate.add("Buddywick", "credits-text").space(1f).row();
        intermediate.add("Snugbug", "credits-text").space(1f).row();
        intermediate.add("pudding", "credits-text").space(1f).row();
        intermediate.add("Halcyon", "credits-text").space(1f).row();
        // The bottom padding goes inside the internet list's own table before endSection appends
        // it, so it adds 5 units below the last name.
        intermediate.padBottom(5f);

        // ##### GDDG

        GBTable finalIntermediate = endSection(screen, intermediate, this);
        // colspan 2 lets the heading span the two name columns that the rows below fill.
        finalIntermediate.addL("credits.honorary.tester", "\n(GDDG)", "credits-heading", Align.center).space(0f).colspan(2).row();
        // Names are added in pairs: the first cell has no row call and gets 2 units of top
        // padding, and the second cell ends the row.
        finalIntermediate.add("Albin Roth", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Bernd Kessler", "credits-text").space(1f).row();
        finalIntermediate.add("Dietmar Huber", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Attila Kovacs", "credits-text").space(1f).row();
        finalIntermediate.add("Eckhard Lenz", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Falk Zimmer", "credits-text").space(1f).row();
        finalIntermediate.add("Ignacio Serrano", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Hartmut Kraus", "credits-text").space(1f).row();
        finalIntermediate.add("Ingo Brandl", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Jens Moser", "credits-text").space(1f).row();
        finalIntermediate.add("Ziga Novak", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Reza Tavani", "credits-text").space(1f).row();

        // ##### Play Austria

        finalIntermediate = endSection(screen, finalIntermediate, this);
        finalIntermediate.addL("credits.honorary.tester", "\n(Play Austria)", "credits-heading", Align.center).space(0f).colspan(2).row();
        finalIntermediate.add("Harjit Sandhu", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Kurt Lehner", "credits-text").space(1f).row();
        finalIntermediate.add("Leopold Graf", "credits-text").space(4f).padTop(2f);
        finalIntermediate.add("Manfred Auer", "credits-text").space(4f).row();
        finalIntermediate.add("Norbert Farkas", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Oskar Fink", "credits-text").space(1f).row();
        finalIntermediate.add("Pius Horvath", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Rolf Baum", "credits-text").space(1f).row();
        finalIntermediate.add("Sorin Popa", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Thilo Berger", "credits-text").space(1f).row();
        finalIntermediate.add("Uwe Stern", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Volker Frei", "credits-text").space(1f).row();
        finalIntermediate.add("Walter Ries", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Xaver Loidl", "credits-text").space(1f).row();
        finalIntermediate.add("Yannick Hofer", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Zeno Pichler", "credits-text").space(1f).row();
        finalIntermediate.add("Emil", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Marcelo Ruan", "credits-text").space(1f).row();
        finalIntermediate.add("Benno Vogl", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Raimund K.", "credits-text").space(1f).row();
        finalIntermediate.add("Tarek D.", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Fritz Unger", "credits-text").space(1f).row();
        // This list has an odd number of names, so this last one sits alone in the left column
        // with its row left open until the table is appended.
        finalIntermediate.add("Mateo Ramirez", "credits-text").space(1f).padTop(2f);

        // ##### GDS

        finalIntermediate = endSection(screen, finalIntermediate, this);
        finalIntermediate.addL("credits.honorary.tester", "\n(GDS)", "credits-heading", Align.center).space(0f).colspan(2).row();
        finalIntermediate.add("Vaclav Hruby", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Nightowl", "credits-text").space(1f).row();
        finalIntermediate.add("Dusan", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Milan", "credits-text").space(1f).row();
        finalIntermediate.add("Bobo", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Rado", "credits-text").space(1f).row();
        finalIntermediate.add("Kamil", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Erik V.", "credits-text").space(1f).row();
        finalIntermediate.add("Ondrej Kral", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Vojta", "credits-text").space(1f).row();
        finalIntermediate.add("Pavol Mraz", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Stano R.", "credits-text").space(1f).row();
        finalIntermediate.add("Lubos Cerny", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Radek Polak", "credits-text").space(1f).row();
        finalIntermediate.add("Tibor Hudak", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Ivan Vesely", "credits-text").space(1f).row();
        finalIntermediate.add("Jaroslav Kopecky", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Wen Ko", "credits-text").space(1f).row();
        finalIntermediate.add("Patrik Baran", "credits-text").space(4f).padTop(2f);
        finalIntermediate.add("Viktor Kuchta", "credits-text").space(4f).row();
        finalIntermediate.add("Matej Cibula", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Juraj Hanko", "credits-text").space(1f).row();

        // ##### PGC

        finalIntermediate = endSection(screen, finalIntermediate, this);
        finalIntermediate.addL("credits.honorary.tester", "\n(PGC)", "credits-heading", Align.center).space(0f).colspan(2).row();
        finalIntermediate.add("Mira", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Theo", "credits-text").space(1f).row();
        finalIntermediate.add("Rosalind", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Bertram", "credits-text").space(1f).row();
        finalIntermediate.add("Ulrich", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Pippa", "credits-text").space(1f).row();
        finalIntermediate.add("Noel", "credits-text").space(1f).padTop(2f);
        finalIntermediate.add("Cyril", "credits-text").space(1f).row();
        // Another odd count leaves this name alone in the left column.
        finalIntermediate.add("Yoav Segal", "credits-text").space(1f).padTop(2f);

        // ##### Release thanks (not in demo mode)

        finalIntermediate = endSection(screen, finalIntermediate, this);
        if(!GBJamGame.DEMO_MODE) {
            finalIntermediate.addL("credits.special.thanks.release", "", "credits-heading", Align.center).space(0f).row();
            finalIntermediate.add("Anselm Kogler", "credits-text").space(1f).row();
            finalIntermediate.add("Nadia Quell", "credits-text").space(1f).row();
            finalIntermediate.add("Moritz Eder", "credits-text").space(1f).row();
            // An empty cell makes a blank row between the names and the family line.
            finalIntermediate.add("", "credits-text").space(1f).row();
            finalIntermediate.addL("credits.special.thanks.family", "credits-text-translated").space(1f).row();
            // Closing the release section inside the branch means the conceived line always starts
            // in a table of its own, whichever way the branch goes.
            finalIntermediate = endSection(screen, finalIntermediate, this);
        }

        // ##### Conceived

        finalIntermediate.addL("credits.conceived", "credits-yellow").row();
        // The 36 units pad the conceived line's table. The logo and image below go into the new
        // table this call returns.
        finalIntermediate = endSection(screen, finalIntermediate, this, 36f);

        AnimationSheet logoAnim = AnimationsLoader.getInstance().getAnimationSheetInstance("logo");
        Actor img = new AnimationImage(logoAnim);
        // Clicking the animated logo opens the newsletter signup; it is the only input handler in
        // the roll apart from the scroller.
        img.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GBJamGame.openNewsletterSignup();
            }
        });

        finalIntermediate.add(img).space(0f).row();
        // Uses frame 0 of the ui/labels sprite sheet as a static image under the logo.
        finalIntermediate.add(new Image(TextureManager.getInstance().getTextureFromSpriteSheet("ui/labels", 0))).row();

        // ##### Special Thanks to YOU!

        finalIntermediate = endSection(screen, finalIntermediate, this, 36f);
        finalIntermediate.addL("credits.special.thanks.playing", "credits-white").space(3f).padBottom(28f).row();
        // The returned table is dropped, because nothing follows the thanks line; this call only
        // appends that section with 54 units on top.
        endSection(screen, finalIntermediate, this, 54f);

        // pack must run before positioning: Align.top placement subtracts the height, and
        // lowestPosition reads it too.
        pack();
        // With Align.top, x is centred, so x = 120 minus half the width and y = minus the height.
        // This leaves the top edge at y 0, which matches a scroll value of 0.
        setPosition(120f, 0f, Align.top);

        initialPosition.set(getX(), getY());

        // Dragging is refused while paused. Touch down and touch up need no extra handling here.
        customScroller = new SaveSelectScreen.CustomScroller() {
            @Override
            public boolean isAllowedToDrag() {
                return !gamePaused;
            }

            @Override
            public void doWhenTouchDragged() {
                // The table follows the finger at once, without a clamp; act clamps the value on
                // the next frame.
                updatePosition();
            }

            @Override
            public void doWhenTouchDown() {

            }

            @Override
            public void doWhenTouchUp() {

            }
        };
        customScroller.flingForce = 0.2f;
    }

    /**
     * Each section table gets 2 units of padding on its left and right sides and none on the top
     * or bottom.
     */
    public GBTable createIntermediateTable(AbstractScreen screen) {
        GBTable resultTable = new GBTable(screen);
        resultTable.pad(0f, 2f, 0f, 2f);
        return resultTable;
    }

    public void addIntermediateTable(GBTable intermediate, GBTable appendTo, float y) {
        // Ending the row after each appended section stacks the sections in a single column.
        appendTo.add(intermediate).padTop(y).row();
    }

    public GBTable endSection(AbstractScreen screen, GBTable intermediate, GBTable appendTo) {
        // Uses the default section padding, currently 12.
        return endSection(screen, intermediate, appendTo, defaultSectionPadding);
    }

    /**
     * Returns a new table, so callers must reassign their variable; adding to the old reference
     * would change a section that is already placed.
     */
    public GBTable endSection(AbstractScreen screen, GBTable intermediate, GBTable appendTo, float y) {
        addIntermediateTable(intermediate, appendTo, y);
        return createIntermediateTable(screen);
    }

    /**
     * Builds the localization heading followed by language names in parentheses. For example,
     * ("de", "fr") gives the heading, a line break, then " (" plus both names joined by ", " and a
     * closing ")". No arguments give the heading followed by " ()".
     */
    public String translation(String... languages) {
        StringBuilder b = new StringBuilder();

        b.append(L.t("credits.localization"));

        // The line break appears only when there are two or more languages, and the space before
        // the parenthesis then opens the second line.
        if (languages.length > 1) {
            b.append("\n");
        }
        b.append(" (");

        for (int i = 0; i < languages.length; i++) {
            b.append(L.nameOfLanguage(languages[i]));
            // The separator is skipped after the last name, so the list ends directly at the
            // closing parenthesis.
            if (i != languages.length - 1) {
                b.append(", ");
            }
        }

        return b.append(")").toString();
    }

    /**
     * Must run after the constructor, because the scroller is created there; without this call
     * drags never reach the scroller.
     */
    public void initStuff(Stage stage, GBManager gba) {
        stage.addListener(customScroller);

        if (gba != null) {
            gbManager = gba;
            gba.pauseEvent.register(this);
        }
    }

    @Override
    public void act(float delta) {
        // The parent's act runs first, so child animations, such as the logos, keep updating even
        // while paused.
        super.act(delta);

        if (!gamePaused) {
            customScroller.act(delta);
            if (!customScroller.dragging) {
                // Auto-scrolling pauses while a finger is down, so a drag is never fought by the
                // automatic movement.
                customScroller.scrollVector.y += delta * autoScroll;
            }
        }
        // The clamp runs even while paused, so the upper bound raised by the previous frame's
        // ratchet still applies.
        customScroller.scrollVector.y = MathUtils.clamp(customScroller.scrollVector.y, lowestPosition(), minScroll);
        // Takes effect from the next frame. For example, a value of -50 sets the bound to -50,
        // while -300 sets it to -160.
        minScroll = Math.max(-maxMinScroll, customScroller.scrollVector.y);

        updatePosition();
    }

    public void updatePosition() {
        // Top-centre placement: a scroll value of -500 puts the top edge at 500, with the roll
        // centred on x 120.
        setPosition(120f, -customScroller.scrollVector.y, Align.top);
    }

    public float lowestPosition() {
        // The roll stops when its bottom edge reaches y 80. For example, a height of 2000 gives
        // -2080, which puts the top edge at 2080.
        return -getHeight()-80f;
    }

    public boolean reachedBottom() {
        // The 1-unit margin makes this true as soon as the clamp holds the value at, or close to,
        // the limit.
        return customScroller.scrollVector.y <= lowestPosition() + 1f;
    }

    public void startEarly() {
        // -164 lies just past the -160 ratchet limit, so the next act fixes the upper bound at
        // -160 and the skipped start cannot be dragged back into view. The top edge jumps to 164.
        customScroller.scrollVector.y = -164f;
    }

    @Override
    public void onEvent(Object sender, Boolean bool) {
        // Every pause event overwrites the flag, so the last event received wins.
        gamePaused = bool;
    }
}
