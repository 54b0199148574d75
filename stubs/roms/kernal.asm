; =============================================================================
; kernal.asm - stand-in system firmware for the emulator ($E000-$FFFF, 8 KiB)
;
; This is a small firmware written from scratch for this project from the
; public hardware documentation (VIC-II, CIA 6526, keyboard matrix, documented
; memory map and jump-table addresses).  It is NOT the Commodore KERNAL and
; contains none of its code.  It is only meant to bring the emulated machine
; up to a usable state:
;
;   * RESET sets up the processor port, VIC-II, CIA 1 (60 Hz timer IRQ) and
;     CIA 2, clears the screen and prints "READY.".
;   * The IRQ keeps a jiffy clock and scans the keyboard into a key buffer.
;   * A tiny screen editor echoes typed keys (with a blinking cursor,
;     cursor keys, DEL/INST, HOME/CLR, colours, reverse).
;   * RETURN executes the line the cursor is on.  Commands live in a table
;     (cmd_table); at the moment only RUN exists: it starts the BASIC line at
;     $0801 if it is "SYS <decimal address>".  Any other line is ignored.
;   * The usual jump table at $FF81-$FFF3 is present; LOAD/SAVE and the serial
;     bus entries are stubs for now (see "SERIAL BUS / LOAD / SAVE").
;
; Assemble with:  acme -f plain -o kernal.c64 kernal.asm   (exactly 8192 bytes)
;
; -----------------------------------------------------------------------------
; Memory used (addresses follow the documented C64 memory map where one exists)
;
;   $90        STATUS   I/O status byte (READST)
;   $91        STKEY    $7F while RUN/STOP is held, else $FF (STOP)
;   $99        DFLTN    input device  (0 = keyboard)
;   $9A        DFLTO    output device (3 = screen)
;   $9D        MSGFLG   SETMSG value
;   $A0-$A2    JIFFY    jiffy clock, $A2 = low byte (60 Hz)
;   $B7        FNLEN    file name length      (SETNAM)
;   $B8        LA       logical file number   (SETLFS)
;   $B9        SA       secondary address     (SETLFS)
;   $BA        FA       device number         (SETLFS)
;   $BB/$BC    FNADR    file name address     (SETNAM)
;   $C3/$C4    LOADAD   LOAD/SAVE address parameter
;   $C5        LSTX     matrix index (col*8+row) of the key down, $40 = none
;   $C6        NDX      number of keys in the key buffer
;   $C7        RVS      $80 while reverse mode is on, else 0
;   $D1/$D2    PNT      address of the cursor's screen line
;   $D3        PNTR     cursor column (0-39)
;   $D6        TBLX     cursor row (0-24)
;   $F3/$F4    USER     address of the cursor's colour-RAM line
;   $14/$15    NUM      16-bit number parsed by RUN (SYS address)
;   $22/$23    PTR      temporary pointer (strings, command table)
;   $2B-$32, $37/$38    BASIC start/end pointers ($0801/$0803, top $A000)
;   $0200-$0228 BUF     copy of the executed screen line (screen codes, 40
;                       bytes, shifted letters folded to 1-26, then a 0)
;   $0277-$0280 KEYD    key buffer (PETSCII codes, 10 entries)
;   $0281/$0282 MEMSTR  bottom of memory ($0800)
;   $0283/$0284 MEMSIZ  top of memory ($A000)
;   $0285      TIMOUT   SETTMO value
;   $0286      COLOR    current text colour (14 = light blue)
;   $0288      HIBASE   screen page ($04, fixed)
;   $028D      SHFLAG   modifier keys: bit0 SHIFT, bit1 C=, bit2 CTRL
;   $02A7      LASTCH   PETSCII code of the key last put in the buffer (0=none)
;   $02A8      FOUND    scratch: first non-modifier key found by the scan
;   $02A9      ROWBITS  scratch: row bits of the column being decoded
;   $02AA      BLNON    cursor blink phase shown on screen (0 or $10)
;   $02AB/$02AC SYSVEC  address called by RUN (indirect JMP trampoline)
;   $02AD      CMDPOS   index into BUF just after the matched command word
;   $02AE-$02B0        CHROUT saves A/X/Y here
;   $02B1/$02B2 JMPVEC  command handler address (indirect JMP)
;   $02B3/$02B4        scratch for the *10 in the number parser
;   $0314-$0333        RAM vectors (IRQ, BRK, NMI, OPEN ... SAVE), set by
;                       RESTOR from default_vectors
;
; ROM layout
;   $E000-$EA30  main code          $EA31  default IRQ handler (JMP ($0314))
;   $EA81        IRQ exit           $EA87-$FCE1  free (room for serial bus code)
;   $FCE2        JMP reset          $FF81-$FFF3  jump table
;   $FFFA/$FFFC/$FFFE  NMI / RESET / IRQ vectors
; =============================================================================

!ifndef OUTFILE_FROM_CMDLINE {
        !to "kernal.c64", plain
}
!initmem $ff
!cpu 6502

; ----------------------------------------------------------------- locations
STATUS  = $90
STKEY   = $91
DFLTN   = $99
DFLTO   = $9A
MSGFLG  = $9D
JIFFY   = $A0
FNLEN   = $B7
LA      = $B8
SA      = $B9
FA      = $BA
FNADR   = $BB
LOADAD  = $C3
LSTX    = $C5
NDX     = $C6
RVS     = $C7
PNT     = $D1
PNTR    = $D3
TBLX    = $D6
USER    = $F3
NUM     = $14
PTR     = $22

BUF     = $0200
KEYD    = $0277
KEYMAX  = 10
MEMSTR  = $0281
MEMSIZ  = $0283
TIMOUT  = $0285
COLOR   = $0286
HIBASE  = $0288
SHFLAG  = $028D
LASTCH  = $02A7
FOUND   = $02A8
ROWBITS = $02A9
BLNON   = $02AA
SYSVEC  = $02AB
CMDPOS  = $02AD
SAVEA   = $02AE
SAVEX   = $02AF
SAVEY   = $02B0
JMPVEC  = $02B1
TMP10   = $02B3

CINV    = $0314         ; IRQ
CBINV   = $0316         ; BRK
NMINV   = $0318         ; NMI
IOPEN   = $031A
ICLOSE  = $031C
ICHKIN  = $031E
ICKOUT  = $0320
ICLRCH  = $0322
IBASIN  = $0324
IBSOUT  = $0326
ISTOP   = $0328
IGETIN  = $032A
ICLALL  = $032C
USRCMD  = $032E
ILOAD   = $0330
ISAVE   = $0332

SCREEN  = $0400
COLRAM  = $D800
VIC     = $D000
CIA1    = $DC00
CIA2    = $DD00

TEXTCOL = 14            ; light blue
BORDCOL = 14            ; light blue
BACKCOL = 6             ; blue

; screen codes of letters, for the command table
!macro scr_word .s {
        !for .i, 0, len(.s) - 1 {
                !byte .s[.i] - $40
        }
}

* = $E000

; =============================================================================
; RESET
; =============================================================================
reset:
        sei
        cld
        ldx #$FF
        txs
        lda #$2F
        sta $00
        lda #$37
        sta $01
        jsr ioinit
        jsr ramtas
        jsr restor
        jsr cint
        jsr print_ready
        cli

; -----------------------------------------------------------------------------
; Main loop: read keys, echo them, execute the line on RETURN.
; -----------------------------------------------------------------------------
main_loop:
        jsr wait_key
        cmp #$0D
        beq +
        jsr chrout_screen
        jmp main_loop
+       jsr exec_line
        jmp main_loop

; -----------------------------------------------------------------------------
; wait_key: wait for a key in the buffer, blinking the cursor meanwhile.
; Returns the PETSCII code in A.
; -----------------------------------------------------------------------------
!zone wait_key
wait_key:
-       lda NDX
        bne .got
        lda JIFFY+2             ; blink phase = bit 4 of the jiffy clock
        and #$10
        cmp BLNON
        beq -
        sta BLNON
        jsr flip_cursor
        jmp -
.got:
        lda BLNON               ; make sure the cursor cell is back to normal
        beq +
        jsr flip_cursor
        lda #0
        sta BLNON
+       jmp getin_key

flip_cursor:
        ldy PNTR
        lda (PNT),y
        eor #$80
        sta (PNT),y
        rts

; =============================================================================
; Line execution and command dispatch
;
; The screen line under the cursor is copied to BUF (screen codes), the cursor
; moves to the next line, then the first word is looked up in cmd_table.
; A handler is entered with CMDPOS = index in BUF just after the command word;
; it returns with RTS to the main loop.  To add a command, add an entry to
; cmd_table: the word as screen codes (letters 1-26), a 0, then the handler.
; =============================================================================
!zone exec_line
exec_line:
        ldy #39
-       lda (PNT),y
        and #$7F                ; drop reverse video
        cmp #$41                ; shifted letters ($41-$5A) count as letters
        bcc +
        cmp #$5B
        bcs +
        and #$3F
+       sta BUF,y
        dey
        bpl -
        lda #0
        sta BUF+40
        lda #$0D
        jsr chrout_screen       ; cursor to the start of the next line

        ldx #0                  ; skip leading spaces
-       lda BUF,x
        cmp #$20
        bne +
        inx
        cpx #40
        bne -
        rts                     ; blank line
+       stx CMDPOS

        lda #<cmd_table
        sta PTR
        lda #>cmd_table
        sta PTR+1
.next_cmd:
        ldy #0
        lda (PTR),y
        beq .no_cmd             ; end of table: not a command
        ldx CMDPOS
.cmp:
        lda (PTR),y
        beq .match
        cmp BUF,x
        bne .skip
        iny
        inx
        bne .cmp                ; always (X <= 41)
.skip:
        iny
        lda (PTR),y
        bne .skip
        tya                     ; PTR += Y + 3 (terminator + handler address)
        sec
        adc #2
        clc
        adc PTR
        sta PTR
        bcc .next_cmd
        inc PTR+1
        jmp .next_cmd
.match:
        stx CMDPOS
        iny
        lda (PTR),y
        sta JMPVEC
        iny
        lda (PTR),y
        sta JMPVEC+1
        jmp (JMPVEC)
.no_cmd:
        rts

; Command table.  LOAD and SAVE are to be added here.
cmd_table:
        +scr_word "RUN"
        !byte 0
        !word cmd_run
        !byte 0                 ; end of table

; rest_blank: Z set if BUF from CMDPOS to the end holds only spaces.
rest_blank:
        ldx CMDPOS
-       cpx #40
        bcs +
        lda BUF,x
        cmp #$20
        bne ++
        inx
        bne -
+       lda #0
++      rts

; -----------------------------------------------------------------------------
; RUN: the program at $0801 must start with a BASIC line "SYS <address>":
; link (2 bytes), line number (2 bytes), token $9E, optional spaces, digits.
; -----------------------------------------------------------------------------
!zone cmd_run
cmd_run:
        jsr rest_blank
        beq +
        rts                     ; "RUN" followed by something else: ignore
+       lda $0801
        ora $0802
        beq .ready              ; no program
        lda $0805
        cmp #$9E                ; SYS token
        bne .syntax
        ldx #0
        stx NUM
        stx NUM+1
-       lda $0806,x             ; skip spaces
        cmp #$20
        bne +
        inx
        bne -
+       ldy #0                  ; number of digits
.digit:
        lda $0806,x
        sec
        sbc #$30
        cmp #10
        bcs .end_num
        pha
        lda NUM                 ; NUM = NUM * 10 + digit
        sta TMP10
        lda NUM+1
        sta TMP10+1
        asl NUM
        rol NUM+1
        asl NUM
        rol NUM+1
        clc
        lda NUM
        adc TMP10
        sta NUM
        lda NUM+1
        adc TMP10+1
        sta NUM+1
        asl NUM
        rol NUM+1
        pla
        clc
        adc NUM
        sta NUM
        bcc +
        inc NUM+1
+       iny
        inx
        bne .digit
.end_num:
        cpy #0
        beq .syntax
        lda NUM
        sta SYSVEC
        lda NUM+1
        sta SYSVEC+1
        jsr .call
        cld
        cli
.ready:
        jmp print_ready
.call:
        jmp (SYSVEC)
.syntax:
        lda #<msg_syntax
        ldy #>msg_syntax
        jsr print_msg
        jmp print_ready

; print_ready: "READY." on a line of its own, cursor on the next line.
print_ready:
        lda #<msg_ready
        ldy #>msg_ready
        ; fall through
; print_msg: start a new line unless the cursor is in column 0, then print
; the 0-terminated PETSCII string at A/Y.
print_msg:
        pha
        lda PNTR
        beq +
        lda #$0D
        jsr chrout_screen
+       pla
        ; fall through
; print_str: print the 0-terminated PETSCII string at A (low) / Y (high).
print_str:
        sta PTR
        sty PTR+1
        ldy #0
-       lda (PTR),y
        beq +
        jsr chrout_screen
        iny
        bne -
+       rts

msg_ready:
        !text "READY.", $0D, 0
msg_syntax:
        !text "?SYNTAX  ERROR", $0D, 0

; =============================================================================
; Screen output (CHROUT for the screen).  A = PETSCII code; A/X/Y are kept.
; =============================================================================
chrout_screen:
        sta SAVEA
        stx SAVEX
        sty SAVEY
        jsr put_char
        lda SAVEA
        ldx SAVEX
        ldy SAVEY
        clc
        rts

!zone put_char
put_char:
        cmp #$0D
        beq .nl
        cmp #$8D
        bne +
.nl:    jmp newline
+
        ldx #ctrl_count-1
-       cmp ctrl_codes,x
        beq .ctrl
        dex
        bpl -
        ldx #15
-       cmp colour_codes,x
        beq .colour
        dex
        bpl -
        jsr pet_to_screen
        bcs .done               ; not printable
        ora RVS
        ldy PNTR
        sta (PNT),y
        lda COLOR
        sta (USER),y
        jmp cursor_right
.colour:
        stx COLOR
.done:
        rts
.ctrl:
        txa
        asl
        tax
        lda ctrl_jumps+1,x
        pha
        lda ctrl_jumps,x
        pha
        rts                     ; "returns" into the handler

ctrl_codes:
        !byte $93, $13, $14, $94, $1D, $9D, $11, $91, $12, $92, $0E, $8E
ctrl_count = * - ctrl_codes
ctrl_jumps:
        !word clear_screen-1, home-1, delete-1, insert-1
        !word cursor_right-1, cursor_left-1, cursor_down-1, cursor_up-1
        !word rvs_on-1, rvs_off-1, lower_case-1, upper_case-1

; PETSCII colour codes for colours 0-15
colour_codes:
        !byte $90, $05, $1C, $9F, $9C, $1E, $1F, $9E
        !byte $81, $95, $96, $97, $98, $99, $9A, $9B

; pet_to_screen: PETSCII in A -> screen code in A, C set if not printable.
!zone pet_to_screen
pet_to_screen:
        cmp #$20
        bcc .no
        cmp #$40
        bcc .ok                 ; $20-$3F: same value
        cmp #$60
        bcc .sub40              ; $40-$5F: -> $00-$1F
        cmp #$80
        bcc .sub20              ; $60-$7F: -> $40-$5F
        cmp #$A0
        bcc .no                 ; $80-$9F: control codes
        cmp #$C0
        bcc .sub40              ; $A0-$BF: -> $60-$7F
        cmp #$FF
        beq .pi
        sec                     ; $C0-$FE: -> $40-$7E
        sbc #$80
        clc
        rts
.sub40:
        sec
        sbc #$40
        clc
        rts
.sub20:
        sec
        sbc #$20
        clc
        rts
.pi:
        lda #$5E
.ok:
        clc
        rts
.no:
        sec
        rts

newline:
        lda #0
        sta PNTR
        sta RVS
        ; fall through
cursor_down:
        lda TBLX
        cmp #24
        bcc +
        jsr scroll_up
        jmp setptr
+       inc TBLX
        jmp setptr

cursor_right:
        inc PNTR
        lda PNTR
        cmp #40
        bcc +
        lda #0
        sta PNTR
        jmp cursor_down
+       rts

cursor_left:
        lda PNTR
        beq +
        dec PNTR
        rts
+       lda TBLX
        beq +
        dec TBLX
        lda #39
        sta PNTR
        jmp setptr
+       rts

cursor_up:
        lda TBLX
        beq +
        dec TBLX
        jmp setptr
+       rts

rvs_on:
        lda #$80
        sta RVS
        rts

rvs_off:
        lda #0
        sta RVS
        rts

lower_case:
        lda VIC+$18
        ora #$02
        sta VIC+$18
        rts

upper_case:
        lda VIC+$18
        and #$FD
        sta VIC+$18
        rts

; DEL: remove the character left of the cursor, pulling the rest of the
; line one place to the left.  In column 0 it blanks the last cell of the
; line above and moves there.
!zone delete
delete:
        lda PNTR
        bne +
        lda TBLX
        beq .ret
        dec TBLX
        lda #39
        sta PNTR
        jsr setptr
        ldy #39
        bne .blank              ; always
+       dec PNTR
        ldy PNTR
-       cpy #39
        beq .blank
        iny
        lda (PNT),y
        dey
        sta (PNT),y
        iny
        lda (USER),y
        dey
        sta (USER),y
        iny
        bne -                   ; always
.blank:
        lda #$20
        sta (PNT),y
        lda COLOR
        sta (USER),y
.ret:
        rts

; INST: open a blank cell at the cursor, pushing the rest of the line right.
insert:
        ldy #39
-       cpy PNTR
        beq +
        dey
        lda (PNT),y
        iny
        sta (PNT),y
        dey
        lda (USER),y
        iny
        sta (USER),y
        dey
        jmp -
+       lda #$20
        sta (PNT),y
        lda COLOR
        sta (USER),y
        rts

clear_screen:
        ldx #0
-       lda #$20
        sta SCREEN,x
        sta SCREEN+250,x
        sta SCREEN+500,x
        sta SCREEN+750,x
        lda COLOR
        sta COLRAM,x
        sta COLRAM+250,x
        sta COLRAM+500,x
        sta COLRAM+750,x
        inx
        cpx #250
        bne -
        ; fall through
home:
        lda #0
        sta PNTR
        sta TBLX
        ; fall through
; setptr: point PNT/USER at the cursor row.
setptr:
        ldx TBLX
        lda line_lo,x
        sta PNT
        sta USER
        lda line_hi,x
        sta PNT+1
        clc
        adc #>(COLRAM - SCREEN)
        sta USER+1
        rts

; scroll_up: move rows 1-24 up one row (screen and colour RAM) and blank
; row 24.  Copied in four separate 240-byte passes so that no byte is
; overwritten before it has been read.
scroll_up:
!for .k, 0, 3 {
        ldx #0
-       lda SCREEN+40+.k*240,x
        sta SCREEN+.k*240,x
        lda COLRAM+40+.k*240,x
        sta COLRAM+.k*240,x
        inx
        cpx #240
        bne -
}
        ldx #39
-       lda #$20
        sta SCREEN+24*40,x
        lda COLOR
        sta COLRAM+24*40,x
        dex
        bpl -
        rts

line_lo:
!for .r, 0, 24 {
        !byte <(SCREEN + .r*40)
}
line_hi:
!for .r, 0, 24 {
        !byte >(SCREEN + .r*40)
}

; =============================================================================
; Keyboard
;
; scnkey is called from the IRQ.  It writes column masks to $DC00 and reads
; the row bits from $DC01 (a pressed key reads 0).
;   * First an "all columns" read ($DC00 = $00).  $FF means no key: the last
;     key is forgotten and the routine leaves after this single read.
;   * Otherwise columns 0-3 are read one by one, then another all-columns
;     read, then columns 4-7, then a last all-columns read.  Any all-columns
;     read of $FF means the key was released during the scan: the scan is
;     dropped and the last key forgotten.  Because an all-columns read
;     happens at least every fifth read, a release of five reads or more
;     (as made by the emulator's typed-text queue) is always seen, so
;     doubled letters are not lost, and a key is only accepted from a scan
;     that lay entirely inside one key press.
;   * The first key other than SHIFT (both), C= and CTRL is decoded with the
;     unshifted or (if a SHIFT is down) the shifted table.  If the code
;     differs from the last key it is appended to the key buffer.
; =============================================================================
!zone scnkey
scnkey:
        lda #$00
        sta CIA1
        lda CIA1+1
        cmp #$FF
        bne +
        jmp .release
+       lda #$FF
        sta FOUND
        lda #0
        sta SHFLAG
        ldx #0
.col:
        cpx #4
        bne +
        lda #$00                ; all-columns check in the middle
        sta CIA1
        lda CIA1+1
        cmp #$FF
        bne +
        jmp .release
+       lda col_masks,x
        sta CIA1
        lda CIA1+1
        eor #$FF
        beq .next_col
        sta ROWBITS
        txa
        asl
        asl
        asl
        tay                     ; Y = col*8 (+ row below)
.row:
        lsr ROWBITS
        bcc .next_row
        cpy #$0F                ; left SHIFT
        beq .shift
        cpy #$34                ; right SHIFT
        beq .shift
        cpy #$3D                ; C=
        beq .cbm
        cpy #$3A                ; CTRL
        beq .ctrl
        lda FOUND
        bpl .next_row           ; already have one
        sty FOUND
        jmp .next_row
.shift:
        lda #$01
        bne .mod                ; always
.cbm:
        lda #$02
        bne .mod                ; always
.ctrl:
        lda #$04
.mod:
        ora SHFLAG
        sta SHFLAG
.next_row:
        iny
        lda ROWBITS
        bne .row
.next_col:
        inx
        cpx #8
        bne .col
        lda #$00                ; all-columns check at the end
        sta CIA1
        lda CIA1+1
        cmp #$FF
        beq .release
        lda #$FF
        sta CIA1
        sta STKEY
        ldy FOUND
        bmi .nokey              ; only modifier keys down
        sty LSTX
        cpy #$3F                ; RUN/STOP
        bne +
        lda #$7F
        sta STKEY
+       lda SHFLAG
        lsr
        bcc +
        lda keys_shifted,y
        jmp ++
+       lda keys_plain,y
++      beq .nokey2
        cmp LASTCH
        beq .done
        sta LASTCH
        ldx NDX
        cpx #KEYMAX
        bcs .done
        sta KEYD,x
        inc NDX
.done:
        rts
.release:
        lda #0
        sta SHFLAG
.nokey:
        lda #$40
        sta LSTX
.nokey2:
        lda #$FF
        sta CIA1
        sta STKEY
        lda #0
        sta LASTCH
        rts

col_masks:
        !byte $FE, $FD, $FB, $F7, $EF, $DF, $BF, $7F

; Key codes by matrix index (column*8 + row).  0 = no character (modifier).
; Column 0: DEL RETURN CRSR-RIGHT F7 F1 F3 F5 CRSR-DOWN
; Column 1: 3 W A 4 Z S E LSHIFT      Column 2: 5 R D 6 C F T X
; Column 3: 7 Y G 8 B H U V           Column 4: 9 I J 0 M K O N
; Column 5: + P L - . : @ ,           Column 6: POUND * ; HOME RSHIFT = ^ /
; Column 7: 1 <- CTRL 2 SPACE C= Q RUN/STOP
keys_plain:
        !byte $14, $0D, $1D, $88, $85, $86, $87, $11
        !text "3WA4ZSE", 0
        !text "5RD6CFTX"
        !text "7YG8BHUV"
        !text "9IJ0MKON"
        !text "+PL-.:@,"
        !byte $5C, '*', ';', $13, 0, '=', $5E, '/'
        !byte '1', $5F, 0, '2', ' ', 0, 'Q', $03
keys_shifted:
        !byte $94, $8D, $9D, $8C, $89, $8A, $8B, $91
        !byte '#', 'W'+$80, 'A'+$80, '$', 'Z'+$80, 'S'+$80, 'E'+$80, 0
        !byte '%', 'R'+$80, 'D'+$80, '&', 'C'+$80, 'F'+$80, 'T'+$80, 'X'+$80
        !byte $27, 'Y'+$80, 'G'+$80, '(', 'B'+$80, 'H'+$80, 'U'+$80, 'V'+$80
        !byte ')', 'I'+$80, 'J'+$80, '0', 'M'+$80, 'K'+$80, 'O'+$80, 'N'+$80
        !byte '+', 'P'+$80, 'L'+$80, '-', '>', '[', '@', '<'
        !byte $5C, '*', ']', $93, 0, '=', $FF, '?'
        !byte '!', $5F, 0, '"', ' ', 0, 'Q'+$80, $83

; getin_key: take the oldest key from the buffer (A = 0 if it is empty).
!zone getin_key
getin_key:
        lda NDX
        beq .empty
        php
        sei
        lda KEYD
        sta SAVEA
        ldx #0
-       lda KEYD+1,x
        sta KEYD,x
        inx
        cpx #KEYMAX-1
        bne -
        dec NDX
        plp
        lda SAVEA
.empty:
        clc
        rts

; =============================================================================
; Initialisation
; =============================================================================
ioinit:
        lda #$7F
        sta CIA1+$0D            ; CIA 1: no interrupts
        sta CIA2+$0D            ; CIA 2: no interrupts (NMI)
        lda CIA1+$0D            ; clear pending flags
        lda CIA2+$0D
        lda #$00
        sta CIA1+$0E            ; stop timers while setting up
        sta CIA1+$0F
        sta CIA2+$0E
        sta CIA2+$0F
        lda #$FF
        sta CIA1                ; no column selected
        sta CIA1+$02            ; port A: all output (columns)
        lda #$00
        sta CIA1+$03            ; port B: all input (rows)
        lda #<16421             ; timer A: 985248 Hz / 60
        sta CIA1+$04
        lda #>16421
        sta CIA1+$05
        lda #$81
        sta CIA1+$0D            ; enable timer A interrupt
        lda #$11
        sta CIA1+$0E            ; load latch, start, continuous
        lda #$3F
        sta CIA2+$02            ; CIA 2 port A: bits 0-5 output
        lda #$03
        sta CIA2                ; VIC bank 0, serial lines released
        lda #$00
        sta VIC+$15             ; no sprites
        sta VIC+$1A             ; no VIC interrupts
        lda #$FF
        sta VIC+$19
        rts

; cint: set up the VIC-II and the screen editor, clear the screen.
cint:
        lda #$1B
        sta VIC+$11             ; text mode, screen on, 25 rows
        lda #$C8
        sta VIC+$16             ; 40 columns
        lda #$14
        sta VIC+$18             ; screen $0400, characters $1000 (ROM)
        lda #BORDCOL
        sta VIC+$20
        lda #BACKCOL
        sta VIC+$21
        lda #TEXTCOL
        sta COLOR
        lda #>SCREEN
        sta HIBASE
        lda #0
        sta NDX
        sta RVS
        sta BLNON
        sta LASTCH
        sta SHFLAG
        sta DFLTN
        lda #3
        sta DFLTO
        lda #$40
        sta LSTX
        lda #$FF
        sta STKEY
        jmp clear_screen

; ramtas: clear the work areas and set the memory pointers.
ramtas:
        lda #0
        ldx #2
-       sta $00,x               ; zero page except the processor port
        inx
        bne -
-       sta $0200,x
        sta $0300,x
        inx
        bne -
        lda #<$0800
        sta MEMSTR
        lda #>$0800
        sta MEMSTR+1
        lda #<$A000
        sta MEMSIZ
        sta $37
        lda #>$A000
        sta MEMSIZ+1
        sta $38
        lda #$01                ; BASIC text at $0801, empty program
        sta $2B
        lda #$08
        sta $2C
        ldx #0
-       lda #$03
        sta $2D,x               ; $2D/$2F/$31 = $03
        lda #$08
        sta $2E,x               ; $2E/$30/$32 = $08
        inx
        inx
        cpx #6
        bne -
        lda #>SCREEN
        sta HIBASE
        rts

; restor: set the RAM vectors $0314-$0333 to their defaults.
restor:
        ldy #default_vectors_end - default_vectors - 1
-       lda default_vectors,y
        sta CINV,y
        dey
        bpl -
        rts

; vector: C set = copy the RAM vectors to (X/Y), C clear = copy from (X/Y).
vector:
        stx PTR
        sty PTR+1
        ldy #default_vectors_end - default_vectors - 1
-       bcc +
        lda CINV,y
        sta (PTR),y
        jmp ++
+       lda (PTR),y
        sta CINV,y
++      dey
        bpl -
        rts

default_vectors:
        !word irq_default       ; $0314 IRQ
        !word irq_exit          ; $0316 BRK: just return
        !word nmi_default       ; $0318 NMI
        !word k_open            ; $031A
        !word k_close           ; $031C
        !word k_chkin           ; $031E
        !word k_chkout          ; $0320
        !word k_clrchn          ; $0322
        !word k_chrin           ; $0324
        !word chrout_screen     ; $0326 CHROUT
        !word k_stop            ; $0328
        !word getin_key         ; $032A GETIN
        !word k_clall           ; $032C
        !word k_rts             ; $032E USRCMD
        !word k_load            ; $0330
        !word k_save            ; $0332
default_vectors_end:

; =============================================================================
; Small jump-table routines
; =============================================================================
k_rts:
        rts

k_clrchn:
        lda #0
        sta DFLTN
        lda #3
        sta DFLTO
        ; fall through
k_open:
k_close:
k_chkin:
k_chkout:
k_clall:
        clc
        rts

; CHRIN: wait for one key (no line editing).
k_chrin:
        jmp wait_key

; STOP: Z set if RUN/STOP is held.
k_stop:
        lda STKEY
        cmp #$7F
        rts

udtim:
        inc JIFFY+2
        bne +
        inc JIFFY+1
        bne +
        inc JIFFY
+       rts

settim:
        php
        sei
        sta JIFFY+2
        stx JIFFY+1
        sty JIFFY
        plp
        rts

rdtim:
        php
        sei
        lda JIFFY+2
        ldx JIFFY+1
        ldy JIFFY
        plp
        rts

setmsg:
        sta MSGFLG
        rts

settmo:
        sta TIMOUT
        rts

readst:
        lda STATUS
        rts

setlfs:
        sta LA
        stx FA
        sty SA
        rts

setnam:
        sta FNLEN
        stx FNADR
        sty FNADR+1
        rts

memtop:
        bcc +
        ldx MEMSIZ
        ldy MEMSIZ+1
        rts
+       stx MEMSIZ
        sty MEMSIZ+1
        rts

membot:
        bcc +
        ldx MEMSTR
        ldy MEMSTR+1
        rts
+       stx MEMSTR
        sty MEMSTR+1
        rts

scrsize:
        ldx #40
        ldy #25
        rts

plot:
        bcc +
        ldx TBLX
        ldy PNTR
        rts
+       stx TBLX
        sty PNTR
        jmp setptr

iobase:
        ldx #<CIA1
        ldy #>CIA1
        rts

; -----------------------------------------------------------------------------
; SERIAL BUS / LOAD / SAVE
; Placeholders until the serial bus code is written: every bus call reports
; "device not present" (STATUS bit 7), LOAD and SAVE fail with error 5.
; -----------------------------------------------------------------------------
load_entry:                     ; $FFD5: A = 0 load / 1 verify, X/Y = address
        stx LOADAD
        sty LOADAD+1
        jmp (ILOAD)

save_entry:                     ; $FFD8: A = zero-page pointer to start, X/Y = end
        jmp (ISAVE)

k_load:
k_save:
        lda #$80
        ora STATUS
        sta STATUS
        lda #5                  ; device not present
        sec
        rts

iec_second:
iec_tksa:
iec_ciout:
iec_untlk:
iec_unlsn:
iec_listen:
iec_talk:
        pha
        lda #$80
        ora STATUS
        sta STATUS
        pla
        clc
        rts

iec_acptr:
        lda #$80
        ora STATUS
        sta STATUS
        lda #0
        clc
        rts

; =============================================================================
; Interrupt entry points
; =============================================================================
hw_irq:
        pha
        txa
        pha
        tya
        pha
        tsx
        lda $0104,x             ; pushed status register
        and #$10                ; B flag: BRK instruction
        beq +
        jmp (CBINV)
+       jmp (CINV)

hw_nmi:
        jmp (NMINV)

nmi_default:
        rti

!if * > $EA31 {
        !error "main code runs into $EA31"
}

; Default IRQ handler, at the documented address so that programs chaining
; to it keep working.  Entered with A/X/Y pushed.
* = $EA31
irq_default:
        lda CIA1+$0D            ; acknowledge CIA 1
        jsr udtim
        jsr scnkey
        jmp irq_exit

!if * > $EA81 {
        !error "IRQ handler runs into $EA81"
}

* = $EA81
irq_exit:
        pla
        tay
        pla
        tax
        pla
        rti

; $EA87-$FCE1: free for the serial bus, LOAD and SAVE code.

* = $FCE2
        jmp reset               ; documented reset entry

; =============================================================================
; Jump table
; =============================================================================
* = $FF81
        jmp cint                ; $FF81 CINT
        jmp ioinit              ; $FF84 IOINIT
        jmp ramtas              ; $FF87 RAMTAS
        jmp restor              ; $FF8A RESTOR
        jmp vector              ; $FF8D VECTOR
        jmp setmsg              ; $FF90 SETMSG
        jmp iec_second          ; $FF93 SECOND
        jmp iec_tksa            ; $FF96 TKSA
        jmp memtop              ; $FF99 MEMTOP
        jmp membot              ; $FF9C MEMBOT
        jmp scnkey              ; $FF9F SCNKEY
        jmp settmo              ; $FFA2 SETTMO
        jmp iec_acptr           ; $FFA5 ACPTR
        jmp iec_ciout           ; $FFA8 CIOUT
        jmp iec_untlk           ; $FFAB UNTLK
        jmp iec_unlsn           ; $FFAE UNLSN
        jmp iec_listen          ; $FFB1 LISTEN
        jmp iec_talk            ; $FFB4 TALK
        jmp readst              ; $FFB7 READST
        jmp setlfs              ; $FFBA SETLFS
        jmp setnam              ; $FFBD SETNAM
        jmp (IOPEN)             ; $FFC0 OPEN
        jmp (ICLOSE)            ; $FFC3 CLOSE
        jmp (ICHKIN)            ; $FFC6 CHKIN
        jmp (ICKOUT)            ; $FFC9 CHKOUT
        jmp (ICLRCH)            ; $FFCC CLRCHN
        jmp (IBASIN)            ; $FFCF CHRIN
        jmp (IBSOUT)            ; $FFD2 CHROUT
        jmp load_entry          ; $FFD5 LOAD
        jmp save_entry          ; $FFD8 SAVE
        jmp settim              ; $FFDB SETTIM
        jmp rdtim               ; $FFDE RDTIM
        jmp (ISTOP)             ; $FFE1 STOP
        jmp (IGETIN)            ; $FFE4 GETIN
        jmp (ICLALL)            ; $FFE7 CLALL
        jmp udtim               ; $FFEA UDTIM
        jmp scrsize             ; $FFED SCREEN
        jmp plot                ; $FFF0 PLOT
        jmp iobase              ; $FFF3 IOBASE

!if * != $FFF6 {
        !error "jump table is misaligned"
}

* = $FFFA
        !word hw_nmi            ; NMI
        !word reset             ; RESET
        !word hw_irq            ; IRQ / BRK
